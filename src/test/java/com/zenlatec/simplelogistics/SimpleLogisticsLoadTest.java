/*
 * One smoke test over the whole loaded mod. It walks every registered block to check its item and
 * block entity type, then checks the payload counts and that the mixins were applied.
 */
package com.zenlatec.simplelogistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.util.IFastHashableItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.EntityBlock;
import net.neoforged.fml.loading.host.ModLoader;

import org.junit.jupiter.api.Test;

class SimpleLogisticsLoadTest {

    @Test
    void loadsEveryBlockWithItsItemAndBlockEntityAndEveryPayload() {
        TestHost.load();
        // 16 matches the fields of ModBlocks: three autocrafters, five other machines, five pipe
        // tiers and three ore blocks. Adding or removing a block means updating this count.
        assertEquals(16, ModBlocks.BLOCKS.getEntries().size());
        for (var holder : ModBlocks.BLOCKS.getEntries()) {
            // registerBlock pairs each block with a BlockItem of the same id, so looking that id
            // up in the item registry must give one.
            assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.get(holder.getId()), holder.getId().toString());
            if (holder.get() instanceof EntityBlock entityBlock) {
                var be = entityBlock.newBlockEntity(BlockPos.ZERO, holder.get().defaultBlockState());
                // A null block entity is accepted. Otherwise its type must be valid for the
                // block's own state, which fails if a pipe tier hands out another tier's type.
                assertTrue(be == null || be.getType().isValid(holder.get().defaultBlockState()), holder.getId().toString());
            }
        }
        // Each pipe tier makes a block entity of its own type, with its own transfer rate.
        var iron = ((EntityBlock) ModBlocks.IRON_PIPE.get()).newBlockEntity(BlockPos.ZERO, ModBlocks.IRON_PIPE.get().defaultBlockState());
        assertEquals(8, ((PipeBlockEntity) iron).getTransferRate());
        // Payloads are counted by direction, 16 to the server and 13 to clients, so a new payload
        // changes one of these numbers.
        assertEquals(16, ModLoader.PAYLOADS.stream().filter(p -> p.toServer()).count());
        assertEquals(13, ModLoader.PAYLOADS.stream().filter(p -> !p.toServer()).count());
        // The host applied the mod's mixins: every stack is a fast-hashable item.
        assertInstanceOf(IFastHashableItem.class, new ItemStack(ModBlocks.OAK_PIPE.get()));
    }
}
