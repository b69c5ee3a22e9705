/*
 * A network payload that carries the server's debug statistics to one client, encoded as a
 * boolean, three ints and a float. The client applies it by copying each field into its static
 * debug state.
 */
package com.zenlatec.simplelogistics.core.debug;

import com.zenlatec.simplelogistics.SimpleLogistics;
import com.zenlatec.simplelogistics.core.debug.client.ClientDebugState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncDebugOverlayPayload(
        boolean active,
        int slotsIterated,
        int untrustedCount,
        int simulationsPerSecond,
        float inventoryManagerTimeMs
) implements CustomPacketPayload {
    
    public static final Type<SyncDebugOverlayPayload> TYPE = new Type<>(SimpleLogistics.getRL("sync_debug_overlay"));
    /**
     * The composite codec writes and reads the fields in this listed order and builds the record
     * through its canonical constructor, so this list must stay aligned with the record
     * components.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncDebugOverlayPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, SyncDebugOverlayPayload::active,
            ByteBufCodecs.INT, SyncDebugOverlayPayload::slotsIterated,
            ByteBufCodecs.INT, SyncDebugOverlayPayload::untrustedCount,
            ByteBufCodecs.INT, SyncDebugOverlayPayload::simulationsPerSecond,
            ByteBufCodecs.FLOAT, SyncDebugOverlayPayload::inventoryManagerTimeMs,
            SyncDebugOverlayPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SyncDebugOverlayPayload payload, final IPayloadContext context) {
        // The field writes are deferred to the client's main thread, where the overlay reads the
        // same static fields during rendering.
        context.enqueueWork(() -> {
            ClientDebugState.active = payload.active();
            ClientDebugState.slotsIterated = payload.slotsIterated();
            ClientDebugState.untrustedCount = payload.untrustedCount();
            ClientDebugState.simulationsPerSecond = payload.simulationsPerSecond();
            ClientDebugState.inventoryManagerTimeMs = payload.inventoryManagerTimeMs();
        });
    }
}
