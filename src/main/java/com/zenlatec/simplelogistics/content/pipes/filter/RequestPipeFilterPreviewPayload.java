/*
 * The client asks for a preview of what a pipe side's filter lets through. On the main thread the
 * server checks that the position is loaded and reads the filter for the direction from the pipe
 * block entity. It expands the filter with getPreviewItems, drops stacks covered by an exception
 * or not selected by test, caps the result, and replies with a SyncPipeFilterPreviewPayload. A
 * missing or empty filter gets an empty whitelist preview. Unloaded positions and positions
 * without a pipe get no reply.
 */
package com.zenlatec.simplelogistics.content.pipes.filter;

import com.zenlatec.simplelogistics.SimpleLogistics;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-to-Server packet.
 * Requests the list of items currently allowed by the filter on the given pipe side.
 * The server computes the list and replies with a preview sync packet.
 *
 */
public record RequestPipeFilterPreviewPayload(BlockPos pos, Direction dir) implements CustomPacketPayload {

    public static final Type<RequestPipeFilterPreviewPayload> TYPE = new Type<>(SimpleLogistics.getRL("req_pipe_filter"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestPipeFilterPreviewPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, RequestPipeFilterPreviewPayload::pos,
            Direction.STREAM_CODEC, RequestPipeFilterPreviewPayload::dir,
            RequestPipeFilterPreviewPayload::new
    );

    public static void handle(final RequestPipeFilterPreviewPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player().level() instanceof ServerLevel level) {
                // This check stops a client-supplied position from forcing a chunk load through
                // getBlockEntity.
                if (!level.isLoaded(payload.pos())) return;
                BlockEntity be = level.getBlockEntity(payload.pos());

                if (be instanceof PipeBlockEntity pipe) {
                    PipeFilter filter = pipe.getFilter(payload.dir());

                    if (filter != null && !filter.isEmpty()) {
                        List<ItemStack> finalItems = new ArrayList<>();
                        List<ItemStack> previewItems = filter.getPreviewItems(level);
                        // This caps the stacks sent. When an eligible stack remains past the cap,
                        // hasMore is set and the scan stops.
                        final int MAX_ITEMS = 81;
                        boolean hasMore = false;

                        for (ItemStack stack : previewItems) {

                            boolean isException = false;
                            // The preview stack is the first argument, so a stack with no
                            // components matches any exception of the same item. A failed match
                            // still counts as excepted when the item is the same, unless it is
                            // damageable, an enchanted book or a potion.
                            for (ItemStack ex : filter.exceptions) {
                                if (PipeFilter.isSameItemForFilter(stack, ex)) {
                                    isException = true;
                                    break;
                                }
                                else if (ItemStack.isSameItem(stack, ex)) {
                                    if (stack.isDamageableItem() || stack.getItem() instanceof EnchantedBookItem || stack.getItem() instanceof PotionItem) {
                                        continue;
                                    }
                                    isException = true;
                                    break;
                                }
                            }
                            boolean filterAccepts = filter.test(stack, level);

                            // In whitelist mode, stacks test accepts are kept. In blacklist mode,
                            // stacks test rejects are kept, so a blacklist with a logs tag lists
                            // the logs it blocks, and the client reads them through the
                            // isWhitelist flag sent along.
                            if (isException || (filter.isWhitelist != filterAccepts)) {
                                continue;
                            }

                            if (finalItems.size() < MAX_ITEMS) {
                                finalItems.add(stack);
                            } else {
                                hasMore = true;
                                break;
                            }
                        }
                        context.reply(new SyncPipeFilterPreviewPayload(payload.pos(), payload.dir(), filter.isWhitelist, finalItems, hasMore));
                    } else {
                        // A missing or empty filter is reported as a whitelist with no items and
                        // no overflow.
                        context.reply(new SyncPipeFilterPreviewPayload(payload.pos(), payload.dir(), true, List.of(), false));
                    }
                }
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
