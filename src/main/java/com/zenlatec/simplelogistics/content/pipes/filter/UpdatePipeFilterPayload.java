/*
 * Applies a player's edit to the filter on one side of a pipe, choosing the edit by an integer
 * action code, and then spreads the change. The payload is encoded by hand as position, side,
 * action, optional stack and a string of at most 262144 characters, and it is decoded in that same
 * order. Handling runs on the main thread and ignores unloaded or out-of-reach positions. It then
 * changes the PipeFilter taken from the pipe block entity and removes the filter again when some
 * edits leave it empty. Last, it clears filter caches, marks the pipe changed, refreshes the pipe
 * graph, tells tracking clients to drop their cached filter, sends a block update and notifies the
 * inventory on that side.
 */
package com.zenlatec.simplelogistics.content.pipes.filter;

import com.zenlatec.simplelogistics.SimpleLogistics;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdatePipeFilterPayload(BlockPos pos, Direction dir, int action, ItemStack stack, String stringData) implements CustomPacketPayload {

    public static final Type<UpdatePipeFilterPayload> TYPE = new Type<>(SimpleLogistics.getRL("update_pipe_filter"));

    /**
     * StreamCodec.of takes the encoder first and the decoder second, and both helpers must keep
     * the same field order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdatePipeFilterPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> encode(buf, payload),
            buf -> decode(buf)
    );

    private static void encode(RegistryFriendlyByteBuf buf, UpdatePipeFilterPayload payload) {
        buf.writeBlockPos(payload.pos);
        buf.writeEnum(payload.dir);
        buf.writeInt(payload.action);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, payload.stack);
        // Reading uses the same 262144-character limit, so any string that encodes here also
        // decodes.
        buf.writeUtf(payload.stringData, 262144);
    }

    private static UpdatePipeFilterPayload decode(RegistryFriendlyByteBuf buf) {
        return new UpdatePipeFilterPayload(
                buf.readBlockPos(),
                buf.readEnum(Direction.class),
                buf.readInt(),
                ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                buf.readUtf(262144)
        );
    }

    public static void handle(final UpdatePipeFilterPayload data, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Level level = context.player().level();
            // Drops the request when the target chunk is not loaded or the block is outside the
            // player's interaction range plus a margin of 4.0.
            if (!level.isLoaded(data.pos()) || !context.player().canInteractWithBlock(data.pos(), 4.0)) {
                return;
            }
            BlockEntity be = level.getBlockEntity(data.pos());
            if (be instanceof PipeBlockEntity pipe) {
                // The filter is fetched or created before the action is checked. Actions 0, 2, 5,
                // 7 and 8 remove it again if the edit leaves it empty.
                PipeFilter filter = pipe.getOrCreateFilter(data.dir());
                // Action 0 switches the filter between whitelist and blacklist.
                if (data.action() == 0) {
                    filter.isWhitelist = !filter.isWhitelist;
                    if (filter.isEmpty()) {
                        pipe.removeFilter(data.dir());
                    }
                } else if (data.action() == 1 && !data.stack().isEmpty()) {
                    ItemStack incoming = data.stack();
                    boolean inTag = false;
                    for (ResourceLocation tagLoc : filter.tags) {
                        if (incoming.is(TagKey.create(net.minecraft.core.registries.Registries.ITEM, tagLoc))) {
                            inTag = true;
                            break;
                        }
                    }

                    if (inTag) {
                        filter.exceptions.removeIf(stored -> PipeFilter.isSameItemForFilter(stored, incoming));
                    } else {
                        if (filter.filteredItems.stream().noneMatch(stored -> PipeFilter.isSameItemForFilter(stored, incoming))) {
                            filter.filteredItems.add(incoming.copy());
                        }
                    }
                } else if (data.action() == 2 && !data.stack().isEmpty()) {
                    ItemStack incoming = data.stack();
                    boolean removedFromFiltered = filter.filteredItems.removeIf(stored -> PipeFilter.isSameItemForFilter(stored, incoming));
                    if (!removedFromFiltered) {
                        boolean removedFromExceptions = filter.exceptions.removeIf(stored -> PipeFilter.isSameItemForFilter(stored, incoming));
                        if (!removedFromExceptions) {
                            filter.exceptions.add(incoming.copy());
                        }
                    }
                    if (filter.isEmpty()) {
                        pipe.removeFilter(data.dir());
                    }
                } else if (data.action() == 3) {
                    pipe.removeFilter(data.dir());
                } else if (data.action() == 4) {
                    ResourceLocation rl = ResourceLocation.parse(data.stringData());
                    filter.tags.add(rl);
                    TagKey<Item> tagKey = TagKey.create(net.minecraft.core.registries.Registries.ITEM, rl);

                    // When adding a tag, clear matching exact items.
                    filter.filteredItems.removeIf(stack -> stack.is(tagKey));

                } else if (data.action() == 5) {
                    ResourceLocation rl = ResourceLocation.parse(data.stringData());
                    filter.tags.remove(rl);
                    if (filter.isEmpty()) {
                        pipe.removeFilter(data.dir());
                    }
                } else if (data.action() == 6) {
                    filter.attributes.add(data.stringData());
                } else if (data.action() == 7) {
                    filter.attributes.remove(data.stringData());
                    if (filter.isEmpty()) {
                        pipe.removeFilter(data.dir());
                    }
                } else if (data.action() == 8) {
                    try {
                        CompoundTag tag = net.minecraft.nbt.TagParser.parseTag(data.stringData());
                        if (tag.contains("Filter")) {
                            filter.load(tag.getCompound("Filter"), level.registryAccess());
                        } else if (tag.contains("DistMode") || tag.contains("PrioFilters")) {
                            filter.filteredItems.clear();
                            filter.tags.clear();
                            filter.attributes.clear();
                            filter.exceptions.clear();
                        } else {
                            filter.load(tag, level.registryAccess());
                        }

                        if (tag.contains("DistMode")) pipe.setDistributionMode(data.dir(), tag.getInt("DistMode"));
                        if (tag.contains("PrioFilters")) pipe.setPrioritizeFilters(data.dir(), tag.getBoolean("PrioFilters"));

                        if (filter.isEmpty()) pipe.removeFilter(data.dir());
                    } catch (Exception e) {
                        SimpleLogistics.LOGGER.error("Failed to parse incoming filter tag", e);
                    }
                } else if (data.action() == 9) {
                    pipe.setDistributionMode(data.dir(), 0);
                } else if (data.action() == 10) {
                    pipe.setDistributionMode(data.dir(), 1);
                } else if (data.action() == 11) {
                    boolean newState = Boolean.parseBoolean(data.stringData());
                    pipe.setPrioritizeFilters(data.dir(), newState);
                }

                // These steps run after every action code, including unknown codes and actions 1
                // and 2 sent with an empty stack. They also run on the filter object when it has
                // just been removed from the pipe.
                filter.clearCaches();
                pipe.setChanged();
                if (level instanceof ServerLevel serverLevel) {
                    // The graph node for this pipe is refreshed only on a server level, using the
                    // pipe's current position and block state.
                    com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeGraphManager.get(serverLevel).addOrUpdateNode(serverLevel, pipe.getBlockPos(), pipe.getBlockState());
                    // Every client tracking this chunk is told to invalidate its cached filter for
                    // this pipe position.
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingChunk(serverLevel, new net.minecraft.world.level.ChunkPos(pipe.getBlockPos()), new InvalidatePipeFilterCachePayload(pipe.getBlockPos()));
                }
                level.sendBlockUpdated(pipe.getBlockPos(), pipe.getBlockState(), pipe.getBlockState(), Block.UPDATE_ALL);
                // The block next to the pipe on the edited side is treated as the connected
                // inventory and notified.
                BlockPos connectedInventoryPos = pipe.getBlockPos().relative(data.dir());
                PipeNetwork.notifyInventoryUpdate(level, connectedInventoryPos);
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
