/*
 * Carries a client's request for surface ore data covering a list of chunks in one dimension, and
 * answers it on the server. The codec writes the dimension's location, then a count, then each
 * chunk position, and the reader reads them back in that same order. The handler finds the target
 * level and reads each chunk's ores from that level's SurfaceOreManager. It groups them by ore
 * type into a summed amount and a list of positions, and sends the result back to the requesting
 * player as a SyncSurfaceOresPayload.
 */
package com.zenlatec.simplelogistics.content.mining.surfaceore;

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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestSurfaceOresPayload(ResourceKey<Level> dimension, List<ChunkPos> chunks) implements CustomPacketPayload {
    public static final Type<RequestSurfaceOresPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("simplelogistics", "request_surface_ores"));

    public static final StreamCodec<FriendlyByteBuf, RequestSurfaceOresPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeResourceLocation(payload.dimension().location());
                // The count is written before the entries so the reader knows how many chunk
                // positions follow, and the decoder must mirror this order exactly.
                buf.writeInt(payload.chunks().size());
                for (ChunkPos cp : payload.chunks()) {
                    buf.writeChunkPos(cp);
                }
            },
            (buf) -> {
                ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, buf.readResourceLocation());
                // The size is taken from the buffer as is, and a zero or negative value leaves the
                // list empty.
                int size = buf.readInt();
                List<ChunkPos> list = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    list.add(buf.readChunkPos());
                }
                return new RequestSurfaceOresPayload(dim, list);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final RequestSurfaceOresPayload payload, final IPayloadContext context) {
        // The work is queued onto the main thread because it reads level data and the ore manager.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // Only a server player gets a reply, and any other context player is ignored.
            if (contextPlayer instanceof ServerPlayer player) {
                ServerLevel level = player.serverLevel().getServer().getLevel(payload.dimension());
                // If the dimension key names no loaded level, the request is dropped and no reply
                // is sent.
                if (level == null) return;

                SurfaceOreManager oreManager = SurfaceOreManager.get(level);
                Map<ChunkPos, List<AbstractRadarScreen.VeinDataRecord>> result = new HashMap<>();

                for (ChunkPos cp : payload.chunks()) {
                    Map<BlockPos, SurfaceOreManager.OreData> chunkOres = oreManager.getOresInChunk(cp);
                    if (chunkOres.isEmpty()) {
                        // A chunk with no ores still gets an empty list, so every requested chunk
                        // appears in the reply.
                        result.put(cp, new ArrayList<>());
                        continue;
                    }

                    Map<String, Integer> amounts = new HashMap<>();
                    Map<String, List<BlockPos>> positions = new HashMap<>();

                    for (Map.Entry<BlockPos, SurfaceOreManager.OreData> entry : chunkOres.entrySet()) {
                        String type = entry.getValue().type();
                        // Entries of one type merge into a single vein. For example, two "iron"
                        // blocks holding 30 and 12 become one iron record of 42 that lists both
                        // positions.
                        amounts.merge(type, entry.getValue().amount(), Integer::sum);
                        positions.computeIfAbsent(type, k -> new ArrayList<>()).add(entry.getKey());
                    }

                    List<AbstractRadarScreen.VeinDataRecord> veins = new ArrayList<>();
                    // The keys come from a HashMap, so the order of veins within a chunk's list is
                    // not fixed.
                    for (String type : amounts.keySet()) {
                        veins.add(new AbstractRadarScreen.VeinDataRecord(type, amounts.get(type), positions.get(type)));
                    }
                    result.put(cp, veins);
                }

                PacketDistributor.sendToPlayer(player, new SyncSurfaceOresPayload(payload.dimension(), result));
            }
        });
    }
}
