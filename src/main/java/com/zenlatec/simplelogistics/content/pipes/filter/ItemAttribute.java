package com.zenlatec.simplelogistics.content.pipes.filter;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Defines an abstract capability of an ItemStack, allowing filters to classify items
 * by traits rather than explicit item references.
 *
 */
public interface ItemAttribute {

    /**
     * This id is what PipeFilter saves in NBT and later resolves through
     * ItemAttributeRegistry.getById, so it must stay stable.
     */
    String getAttributeId();

    Component getDisplayName();

    /**
     * Evaluates whether the given ItemStack qualifies under this attribute.
     */
    boolean appliesTo(ItemStack itemStack, @Nullable Level level);

    /**
     * Level may be null, and implementations must cope with that.
     */
    List<ItemStack> getPreviewItems(@Nullable Level level);

}
