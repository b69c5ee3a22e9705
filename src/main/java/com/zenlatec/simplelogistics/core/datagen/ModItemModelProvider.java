/*
 * Writes flat item models for the listed items. Each is a child of item/generated with one texture
 * layer taken from the item's registry path. Every listed item is therefore expected to have a
 * matching texture under simplelogistics:item.
 */
package com.zenlatec.simplelogistics.core.datagen;

import com.zenlatec.simplelogistics.core.registry.ModItems;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.model.generators.ItemModelProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.registries.DeferredHolder;

public class ModItemModelProvider extends ItemModelProvider {

    public ModItemModelProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        super(output, "simplelogistics", existingFileHelper);
    }

    @Override
    protected void registerModels() {
        simpleItem(ModItems.MAGAZINE);
        simpleItem(ModItems.PIERCING_ROUNDS_MAGAZINE);
        simpleItem(ModItems.EXPLOSIVE_ROUNDS_MAGAZINE);
        simpleItem(ModItems.TAG_INSPECTOR);
        simpleItem(ModItems.SULFUR);
        simpleItem(ModItems.IRON_GEAR);
        simpleItem(ModItems.COPPER_WIRE);
        simpleItem(ModItems.ELECTRONIC_CIRCUIT);
        simpleItem(ModItems.SPEED_UPGRADE_1);
        simpleItem(ModItems.SPEED_UPGRADE_2);
        simpleItem(ModItems.SPEED_UPGRADE_3);
    }

    /**
     * For an item whose path is sulfur, this writes model sulfur with layer0 set to
     * simplelogistics:item/sulfur. ResourceLocation.parse with no namespace gives
     * minecraft:item/generated.
     */
    private void simpleItem(DeferredHolder<Item, ? extends Item> item) {
        withExistingParent(item.getId().getPath(),
                ResourceLocation.parse("item/generated")).texture("layer0",
                ResourceLocation.fromNamespaceAndPath("simplelogistics","item/" + item.getId().getPath()));
    }
}
