/*
 * Measures each pipe tier on a line of six pipes between two chests. For each tier it checks how
 * many items the first extraction takes and how many ticks that batch needs to reach the far
 * chest, compared with the tier's configured speed.
 */
package com.zenlatec.simplelogistics.content.pipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class PipeTierTransportTest {
    /**
     * Pairs a pipe block with its expected batch size and a supplier of its configured speed,
     * which is read only when the timing is checked.
     */
    record Tier(Supplier<? extends Block> pipe, int amount, Supplier<Double> speed) {
    }

    /** Each tier moves its own amount per extraction, and the batch crosses six pipes at the tier's configured speed. */
    @Test
    void eachTierMovesItsAmountAtItsSpeed() {
        ServerPlayer player = TestHost.player("PipeTiers");
        List<Tier> tiers = List.of(
                new Tier(ModBlocks.OAK_PIPE, 1, ModConfig.OAK_PIPE_SPEED::get),
                new Tier(ModBlocks.COPPER_PIPE, 4, ModConfig.COPPER_PIPE_SPEED::get),
                new Tier(ModBlocks.IRON_PIPE, 8, ModConfig.IRON_PIPE_SPEED::get),
                new Tier(ModBlocks.GOLDEN_PIPE, 16, ModConfig.GOLDEN_PIPE_SPEED::get),
                new Tier(ModBlocks.DIAMOND_PIPE, 64, ModConfig.DIAMOND_PIPE_SPEED::get));
        for (int t = 0; t < tiers.size(); t++) {
            Tier tier = tiers.get(t);
            // Each tier is built at z 0, 10, 20 and so on, so the lines do not touch.
            BlockPos source = new BlockPos(1000, 70, 10 * t);
            BlockPos target = PipeRig.line(player, tier.pipe().get(), source, Direction.EAST, 6);
            PipeRig.chestAt(source).setItem(0, new ItemStack(Items.DIAMOND, 64));
            PipeRig.chestAt(source).setItem(1, new ItemStack(Items.DIAMOND, 64));

            int ticks = 0;
            // The source starts with two stacks of 64, 128 diamonds in all, so the first change in
            // that count marks the first extraction, within 200 ticks.
            while (PipeRig.count(source) == 128 && ticks < 200) { PipeRig.tick(1); ticks++; }
            assertEquals(128 - tier.amount(), PipeRig.count(source), tier.pipe().get() + " extracts its amount");
            int travel = 0;
            // Travel is counted from that extraction until the first items reach the target.
            while (PipeRig.count(target) == 0 && travel < 200) { PipeRig.tick(1); travel++; }
            assertEquals(tier.amount(), PipeRig.count(target), tier.pipe().get() + " delivers one batch");
            // 6 pipes times 100 divided by the speed; a speed of 10 would give 60 ticks, with two
            // ticks allowed either way.
            double expected = 6 * 100 / tier.speed().get();
            assertTrue(Math.abs(travel - expected) <= 2, tier.pipe().get() + " took " + travel + " ticks, expected about " + expected);
        }
    }
}
