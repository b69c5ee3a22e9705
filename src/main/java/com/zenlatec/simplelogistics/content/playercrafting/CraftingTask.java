/*
 * Describes one queue entry as the client sees it: the output stack, how many single crafts are
 * left in its group, the timing of the group's first task, and the job id used to cancel it. The
 * codec writes the fields in declaration order, with counts and ticks as var-ints.
 */
package com.zenlatec.simplelogistics.content.playercrafting;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public record CraftingTask(ItemStack output, int remainingCount, int totalTicks, int elapsedTicks, UUID jobId) {
    public static final StreamCodec<RegistryFriendlyByteBuf, CraftingTask> STREAM_CODEC = StreamCodec.composite(
            ItemStack.STREAM_CODEC, CraftingTask::output,
            ByteBufCodecs.VAR_INT, CraftingTask::remainingCount,
            ByteBufCodecs.VAR_INT, CraftingTask::totalTicks,
            ByteBufCodecs.VAR_INT, CraftingTask::elapsedTicks,
            UUIDUtil.STREAM_CODEC, CraftingTask::jobId,
            CraftingTask::new
    );
}
