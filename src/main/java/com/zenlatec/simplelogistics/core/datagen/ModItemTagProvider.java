/*
 * Generates the mod's item tag JSON during data generation. Three public tag keys are built once
 * from SimpleLogistics.getRL and then filled by addTags: one with optional ids from the create,
 * farmersdelight and minecraft namespaces, the other two with the mod's own registered items.
 * Other code can use the same static keys to test tag membership at runtime.
 */
package com.zenlatec.simplelogistics.core.datagen;

import com.zenlatec.simplelogistics.SimpleLogistics;
import com.zenlatec.simplelogistics.core.registry.ModItems;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.ItemTagsProvider;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public class ModItemTagProvider extends ItemTagsProvider {
    public static final TagKey<Item> AUTOCRAFTER_UPGRADES = ItemTags.create(SimpleLogistics.getRL("autocrafter_upgrades"));
    public static final TagKey<Item> UPGRADES = ItemTags.create(SimpleLogistics.getRL("upgrades"));

    public static final TagKey<Item> MAGAZINES = ItemTags.create(SimpleLogistics.getRL("magazines"));
    /**
     * The string is the mod id that owns the generated tags; the block tag lookup is only handed
     * on to the parent constructor.
     */
    public ModItemTagProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, CompletableFuture<TagsProvider.TagLookup<Block>> blockTags, ExistingFileHelper existingFileHelper) {
        super(output, lookupProvider, blockTags, "simplelogistics", existingFileHelper);
    }
    @Override
    protected void addTags(HolderLookup.Provider pProvider) {
        // addOptional writes each entry with required set to false, so the tag still loads when
        // the create or farmersdelight namespaces are absent; such ids are skipped instead of
        // failing the whole tag.
        this.tag(AUTOCRAFTER_UPGRADES)
                .addOptional(ResourceLocation.fromNamespaceAndPath("create", "deployer"))
                .addOptional(ResourceLocation.fromNamespaceAndPath("create", "mechanical_crafter"))
                .addOptional(ResourceLocation.fromNamespaceAndPath("create", "mechanical_press"))
                .addOptional(ResourceLocation.fromNamespaceAndPath("create", "mechanical_saw"))
                .addOptional(ResourceLocation.fromNamespaceAndPath("create", "crushing_wheel"))
                .addOptional(ResourceLocation.fromNamespaceAndPath("create", "millstone"))
                .addOptional(ResourceLocation.fromNamespaceAndPath("create", "mechanical_mixer"))
                .addOptional(ResourceLocation.fromNamespaceAndPath("create", "basin"))
                .addOptional(ResourceLocation.fromNamespaceAndPath("create", "encased_fan"))
                .addOptional(ResourceLocation.withDefaultNamespace("water_bucket"))
                .addOptional(ResourceLocation.withDefaultNamespace("soul_campfire"))
                .addOptional(ResourceLocation.fromNamespaceAndPath("farmersdelight", "stove"))
                .addOptional(ResourceLocation.fromNamespaceAndPath("farmersdelight", "cutting_board"));

        // Unlike the ids above, these entries are the mod's own items, resolved through get() and
        // written as required entries.
        this.tag(UPGRADES)
                .add(ModItems.SPEED_UPGRADE_1.get())
                .add(ModItems.SPEED_UPGRADE_2.get())
                .add(ModItems.SPEED_UPGRADE_3.get());

        // Holds the base magazine and the two variants that the recipe provider makes from it.
        this.tag(MAGAZINES).add(ModItems.MAGAZINE.get())
                .add(ModItems.PIERCING_ROUNDS_MAGAZINE.get())
                .add(ModItems.EXPLOSIVE_ROUNDS_MAGAZINE.get());
    }
}
