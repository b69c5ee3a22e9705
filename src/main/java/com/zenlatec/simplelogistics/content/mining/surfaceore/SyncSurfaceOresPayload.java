/*
 * Carries one dimension's surface ore veins, grouped by chunk, as a custom network payload with a
 * hand-written codec. The encoder and decoder walk the same nested layout: first the dimension id
 * and chunk count, then each chunk's position and vein count, then each vein's type string, total
 * amount, position count and positions. Any field added to one side must therefore be added at the
 * same place in the other. handle passes the decoded dimension and map to
 * XaeroOreMapSyncClient.receive.
 */
package com.zenlatec.simplelogistics.content.mining.surfaceore;

import com.zenlatec.simplelogistics.content.compat.xaeros.XaeroOreMapSyncClient;
import com.zenlatec.simplelogistics.content.radar.client.AbstractRadarScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncSurfaceOresPayload(
        ResourceKey<Level> dimension,
        Map<ChunkPos, List<AbstractRadarScreen.VeinDataRecord>> chunkVeins
) implements CustomPacketPayload {

    /**
     * The identifier this payload is matched under; type() returns it.
     */
    public static final Type<SyncSurfaceOresPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("simplelogistics", "sync_surface_ores")
    );

    public static final StreamCodec<FriendlyByteBuf, SyncSurfaceOresPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeResourceLocation(payload.dimension().location());
                // Each count is written as an int ahead of its entries, which tells the reader how
                // many entries follow.
                buf.writeInt(payload.chunkVeins().size());
                for (var entry : payload.chunkVeins().entrySet()) {
                    buf.writeChunkPos(entry.getKey());
                    buf.writeInt(entry.getValue().size());
                    for (var vein : entry.getValue()) {
                        buf.writeUtf(vein.oreType());
                        buf.writeInt(vein.totalAmount());
                        buf.writeInt(vein.positions().size());
                        for (BlockPos pos : vein.positions()) {
                            buf.writeBlockPos(pos);
                        }
                    }
                }
            },
            buf -> {
                // Reads in exactly the order the encoder wrote. For one chunk holding one vein of
                // two positions, that order is dimension, 1, chunk pos, 1, type, amount, 2, and
                // then the two block positions.
                ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, buf.readResourceLocation());
                int chunksSize = buf.readInt();
                // A HashMap, so the sender's chunk order is not kept.
                Map<ChunkPos, List<AbstractRadarScreen.VeinDataRecord>> map = new HashMap<>();
                for (int i = 0; i < chunksSize; i++) {
                    ChunkPos cp = buf.readChunkPos();
                    int veinsSize = buf.readInt();
                    List<AbstractRadarScreen.VeinDataRecord> veins = new ArrayList<>();
                    for (int j = 0; j < veinsSize; j++) {
                        String type = buf.readUtf();
                        int amount = buf.readInt();
                        int posSize = buf.readInt();
                        List<BlockPos> positions = new ArrayList<>();
                        for (int k = 0; k < posSize; k++) {
                            positions.add(buf.readBlockPos());
                        }
                        veins.add(new AbstractRadarScreen.VeinDataRecord(type, amount, positions));
                    }
                    map.put(cp, veins);
                }
                return new SyncSurfaceOresPayload(dim, map);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncSurfaceOresPayload payload, IPayloadContext context) {
        // enqueueWork queues the call on the context's main-thread work queue instead of running
        // it on the network thread that decoded the packet.
        context.enqueueWork(() -> XaeroOreMapSyncClient.receive(payload.dimension(), payload.chunkVeins()));
    }
}
