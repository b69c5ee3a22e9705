/*
 * Carries one batch of changes to items travelling through pipes, as four lists: newly added
 * items, progress updates, graceful removals and forced removals. STREAM_CODEC writes each list as
 * a varint count followed by its entries, in the fixed order added, updated, graceful, forced. The
 * decoder reads them back in that same order, so the two lambdas must always change together.
 * handle does not apply the payload on the network thread; it queues a call to
 * PipeNetwork.handleClientTransitPayload through the payload context.
 */
package com.zenlatec.simplelogistics.content.pipes.pipenetwork;

import com.zenlatec.simplelogistics.SimpleLogistics;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncPipeTransitPayload(List<ItemInPipe> addedItems, List<ProgressUpdate> updatedItems,
                                     List<UUID> gracefulRemovals,
                                     List<UUID> forceRemovals) implements CustomPacketPayload {

    public static final Type<SyncPipeTransitPayload> TYPE = new Type<>(SimpleLogistics.getRL("sync_pipe_transit"));

    /**
     * A ProgressUpdate is written as UUID, then float, then boolean, and read back in exactly that
     * order. Adding or reordering a field means editing both lambdas identically.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProgressUpdate> UPDATE_CODEC = StreamCodec.of(
            (buf, val) -> {
                buf.writeUUID(val.transitId());
                buf.writeFloat(val.progress());
                buf.writeBoolean(val.waiting());
            },
            buf -> new ProgressUpdate(buf.readUUID(), buf.readFloat(), buf.readBoolean())
    );
    /**
     * Every list is prefixed with its size as a varint, so the decoder knows how many entries
     * follow and can presize its ArrayList. An empty list still costs one byte for its zero count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPipeTransitPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // Encode added items
                buf.writeVarInt(payload.addedItems.size());
                for (ItemInPipe item : payload.addedItems) {
                    ItemInPipe.STREAM_CODEC.encode(buf, item);
                }
                // Encode updates
                buf.writeVarInt(payload.updatedItems.size());
                for (ProgressUpdate update : payload.updatedItems) {
                    UPDATE_CODEC.encode(buf, update);
                }
                // Graceful and forced removals share the same byte layout, so only their position
                // in the stream tells them apart. Swapping these two blocks on one side only would
                // silently switch removal kinds.
                buf.writeVarInt(payload.gracefulRemovals.size());
                for (UUID id : payload.gracefulRemovals) {
                    buf.writeUUID(id);
                }
                buf.writeVarInt(payload.forceRemovals.size());
                for (UUID id : payload.forceRemovals) {
                    buf.writeUUID(id);
                }
            },
            buf -> {
                // Decode added items
                int addedSize = buf.readVarInt();
                // Decoding mirrors encoding section by section; reading a section out of order
                // would misread every byte after it.
                List<ItemInPipe> addedItems = new ArrayList<>(addedSize);
                for (int i = 0; i < addedSize; i++) {
                    addedItems.add(ItemInPipe.STREAM_CODEC.decode(buf));
                }
                // Decode updated items
                int updatedSize = buf.readVarInt();
                List<ProgressUpdate> updatedItems = new ArrayList<>(updatedSize);
                for (int i = 0; i < updatedSize; i++)
                    updatedItems.add(UPDATE_CODEC.decode(buf));
                // Decode graceful removals
                int gracefulSize = buf.readVarInt();
                List<UUID> gracefulRemovals = new ArrayList<>(gracefulSize);
                for (int i = 0; i < gracefulSize; i++)
                    gracefulRemovals.add(buf.readUUID());
                // Decode force removals
                int forceSize = buf.readVarInt();
                List<UUID> forceRemovals = new ArrayList<>(forceSize);
                for (int i = 0; i < forceSize; i++)
                    forceRemovals.add(buf.readUUID());

                return new SyncPipeTransitPayload(addedItems, updatedItems, gracefulRemovals, forceRemovals);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncPipeTransitPayload payload, IPayloadContext context) {
        // enqueueWork defers the lambda to the main thread, so PipeNetwork state is not touched
        // from the network thread.
        context.enqueueWork(() -> PipeNetwork.handleClientTransitPayload(payload));
    }

    public record ProgressUpdate(UUID transitId, float progress, boolean waiting) {
    }
}
