package com.zenlatec.simplelogistics.client.overlay;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;

/**
 * Record usato come chiave per evitare duplicati di item con stessa tipologia e componenti.
 */
record ItemKey(Item item, DataComponentPatch components) {}
