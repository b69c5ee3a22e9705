/*
 * Defines the block loot tables. Machines and pipes drop themselves, SURFACE_ORE drops nothing,
 * and the two sulfur ores drop sulfur unless mined with silk touch. DataGenerators builds this
 * class through a loot-table sub-provider entry, which supplies the registry lookup used to find
 * the fortune enchantment. getKnownBlocks reports every block registered in ModBlocks, so each of
 * those blocks needs an entry in generate.
 */
package com.zenlatec.simplelogistics.core.datagen;

import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModItems;

import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.ApplyBonusCount;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

public class ModBlockLootTables extends BlockLootSubProvider {
    protected ModBlockLootTables(HolderLookup.Provider registries) {
        // The first argument, the set of explosion-resistant blocks, is empty, and all feature
        // flags are enabled.
        super(Set.of(), FeatureFlags.REGISTRY.allFlags(), registries);
    }

    @Override
    protected void generate() {
        dropSelf(ModBlocks.AUTOCRAFTER_1.get());
        dropSelf(ModBlocks.AUTOCRAFTER_2.get());
        dropSelf(ModBlocks.AUTOCRAFTER_3.get());
        dropSelf(ModBlocks.COPPER_PIPE.get());
        dropSelf(ModBlocks.DIAMOND_PIPE.get());
        dropSelf(ModBlocks.DRILL.get());
        dropSelf(ModBlocks.EXCAVATOR.get());
        dropSelf(ModBlocks.GOLDEN_PIPE.get());
        dropSelf(ModBlocks.IRON_PIPE.get());
        dropSelf(ModBlocks.OAK_PIPE.get());
        dropSelf(ModBlocks.RADAR.get());
        dropSelf(ModBlocks.RADAR_MONITOR.get());
        dropSelf(ModBlocks.TURRET.get());

        // Registers an explicit empty table so that SURFACE_ORE still counts as covered.
        add(ModBlocks.SURFACE_ORE.get(), noDrop());

        // Fortune is looked up through the registries. lookupOrThrow and getOrThrow throw if the
        // enchantment registry or that entry is absent.
        HolderLookup.RegistryLookup<Enchantment> enchantments = registries.lookupOrThrow(Registries.ENCHANTMENT);

        // With silk touch the ore drops itself. Otherwise it drops 1 to 3 sulfur, raised by the
        // ore fortune bonus and subject to explosion decay. The deepslate ore below uses an
        // identical table.
        add(ModBlocks.SULFUR_ORE.get(),
                block -> createSilkTouchDispatchTable(block,
                        applyExplosionDecay(block, LootItem.lootTableItem(ModItems.SULFUR.get())
                                .apply(SetItemCountFunction.setCount(UniformGenerator.between(1,3)))
                                .apply(ApplyBonusCount.addOreBonusCount(enchantments.getOrThrow(Enchantments.FORTUNE)))
                        )
                )
        );

        add(ModBlocks.DEEPSLATE_SULFUR_ORE.get(),
                block -> createSilkTouchDispatchTable(block,
                        applyExplosionDecay(block, LootItem.lootTableItem(ModItems.SULFUR.get())
                                .apply(SetItemCountFunction.setCount(UniformGenerator.between(1,3)))
                                .apply(ApplyBonusCount.addOreBonusCount(enchantments.getOrThrow(Enchantments.FORTUNE)))
                        )
                )
        );
    }

    @Override
    protected Iterable<Block> getKnownBlocks() {
        // Maps each registered entry to its block. Because every registered block is listed, a
        // block added to ModBlocks without a table here makes loot generation fail.
        return ModBlocks.BLOCKS.getEntries().stream().map(e -> (Block) e.get())::iterator;
    }
}
