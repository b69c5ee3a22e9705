/*
 * Listens on the mod event bus and registers all of the mod's data providers when data gathering
 * runs. A datapack-entries provider is added first, and its registry lookup, which includes those
 * entries, goes to every later server-side provider that needs registry access. Client flags gate
 * the item-model and block-state providers. Server flags gate tags, loot tables, recipes and world
 * generation. Block tags are defined inline, and the item tag provider gets their contents getter
 * so it can read them.
 */
package com.zenlatec.simplelogistics.core.datagen;

import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.data.BlockTagsProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

@EventBusSubscriber(modid = "simplelogistics", bus = EventBusSubscriber.Bus.MOD)
public class DataGenerators {

    /**
     * Runs once per gather event. Each addProvider call takes a boolean, so a provider only runs
     * when that side's data was requested.
     */
    @SubscribeEvent
    public static void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput packOutput = generator.getPackOutput();
        ExistingFileHelper existingFileHelper = event.getExistingFileHelper();
        CompletableFuture<HolderLookup.Provider> lookupProvider = event.getLookupProvider();

// Entradas de registros del datapack; los demás providers usan el lookup resultante
        ModDatapackEntriesProvider datapackProvider = generator.addProvider(
                event.includeServer(),
                new ModDatapackEntriesProvider(packOutput, lookupProvider)
        );
        // Used instead of lookupProvider from here on so that tags, loot, recipes and world
        // generation can resolve the entries the datapack provider adds. The plain lookup lacks
        // those entries.
        CompletableFuture<HolderLookup.Provider> patchedLookupProvider = datapackProvider.getRegistryProvider();

        // Item models and block states produce assets, so they are gated on client data only.
        generator.addProvider(event.includeClient(), new ModItemModelProvider(packOutput, existingFileHelper));
        generator.addProvider(event.includeClient(), new ModBlockStateProvider(packOutput, existingFileHelper));

        // Declared as an anonymous subclass so the tags live right here. It is kept in a local
        // because the item tag provider needs its contents getter.
        BlockTagsProvider blockTagsProvider = new BlockTagsProvider(packOutput, patchedLookupProvider, "simplelogistics", existingFileHelper) {
            @Override
            protected void addTags(HolderLookup.Provider pProvider) {
                // Every ore, machine and metal pipe block, including SURFACE_ORE, is marked as
                // pickaxe-mineable. The oak pipe goes under the axe tag instead.
                tag(BlockTags.MINEABLE_WITH_PICKAXE)
                        .add(
                                ModBlocks.SULFUR_ORE.get(),
                                ModBlocks.DEEPSLATE_SULFUR_ORE.get(),
                                ModBlocks.AUTOCRAFTER_1.get(),
                                ModBlocks.AUTOCRAFTER_2.get(),
                                ModBlocks.AUTOCRAFTER_3.get(),
                                ModBlocks.COPPER_PIPE.get(),
                                ModBlocks.IRON_PIPE.get(),
                                ModBlocks.GOLDEN_PIPE.get(),
                                ModBlocks.DIAMOND_PIPE.get(),
                                ModBlocks.DRILL.get(),
                                ModBlocks.EXCAVATOR.get(),
                                ModBlocks.TURRET.get(),
                                ModBlocks.SURFACE_ORE.get(),
                                ModBlocks.RADAR.get(),
                                ModBlocks.RADAR_MONITOR.get()
                        );

                tag(BlockTags.MINEABLE_WITH_AXE)
                        .add(
                                ModBlocks.OAK_PIPE.get() // PIPE OAK
                        );

                // Only the two sulfur ores need an iron-tier tool, and the same two join the
                // common ores tag.
                tag(BlockTags.NEEDS_IRON_TOOL)
                        .add(
                                ModBlocks.SULFUR_ORE.get(),
                                ModBlocks.DEEPSLATE_SULFUR_ORE.get()
                        );

                tag(Tags.Blocks.ORES)
                        .add(
                                ModBlocks.SULFUR_ORE.get(),
                                ModBlocks.DEEPSLATE_SULFUR_ORE.get()
                        );
                // The key is built in the create namespace from its identifier alone. These blocks
                // are therefore written into that tag without referencing anything else from that
                // namespace.
                TagKey<Block> CREATE_WRENCH_PICKUP = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", "wrench_pickup"));
                tag(CREATE_WRENCH_PICKUP).add(
                        ModBlocks.AUTOCRAFTER_1.get(),
                        ModBlocks.AUTOCRAFTER_2.get(),
                        ModBlocks.AUTOCRAFTER_3.get(),
                        ModBlocks.DRILL.get(),
                        ModBlocks.EXCAVATOR.get(),
                        ModBlocks.RADAR.get(),
                        ModBlocks.RADAR_MONITOR.get(),
                        ModBlocks.TURRET.get(),
                        ModBlocks.COPPER_PIPE.get(),
                        ModBlocks.IRON_PIPE.get(),
                        ModBlocks.GOLDEN_PIPE.get(),
                        ModBlocks.OAK_PIPE.get(),
                        ModBlocks.DIAMOND_PIPE.get()
                );
            }

        };
        generator.addProvider(event.includeServer(), blockTagsProvider);

        // Gets blockTagsProvider.contentsGetter(), which ties this provider to the block tags
        // above, so it has to be built after blockTagsProvider.
        generator.addProvider(event.includeServer(),
                new ModItemTagProvider(packOutput, patchedLookupProvider, blockTagsProvider.contentsGetter(), existingFileHelper));

        // Passes an empty required-table set and a single block-context sub-provider.
        // ModBlockLootTables::new receives the registry lookup when the provider runs.
        generator.addProvider(event.includeServer(),
                new LootTableProvider(packOutput, Set.of(),
                        List.of(new LootTableProvider.SubProviderEntry(ModBlockLootTables::new, LootContextParamSets.BLOCK)), patchedLookupProvider));

        // Recipes and world generation both take the patched lookup, so they can see the
        // datapack-defined entries.
        generator.addProvider(event.includeServer(), new ModRecipeProvider(packOutput, patchedLookupProvider));

        generator.addProvider(event.includeServer(), new ModWorldGenProvider(packOutput, patchedLookupProvider));
    }
}
