/*
 * Carries one chunk's packed topography and ore veins from server to client and passes them to the
 * open radar screen. On the wire, the topography array is run-length encoded as value and count
 * pairs. Each vein is written as its type, total amount and positions. On receipt, the work is
 * queued to the client thread and dropped unless the current screen is an AbstractRadarScreen.
 */
package com.zenlatec.simplelogistics.content.radar.radarmap;

import com.zenlatec.simplelogistics.content.radar.client.AbstractRadarScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncMapChunkPayload(ChunkPos pos, long[] topoData, List<AbstractRadarScreen.VeinDataRecord> veins) implements CustomPacketPayload {
    public static final Type<SyncMapChunkPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("simplelogistics", "sync_map_chunk"));

    public static final StreamCodec<FriendlyByteBuf, long[]> LONG_ARRAY_RLE_CODEC = StreamCodec.of(
            (buf, arr) -> {
                // The length goes first so the decoder knows when to stop; an empty array writes
                // only this.
                buf.writeVarInt(arr.length);
                if (arr.length == 0) return;
                long current = arr[0];
                int count = 1;
                for (int i = 1; i < arr.length; i++) {
                    // Runs are capped at 255 because the count is written as one byte and read
                    // back unsigned. For example, 256 equal values encode as (v, 255) then (v, 1).
                    if (arr[i] == current && count < 255) count++;
                    else {
                        buf.writeLong(current);
                        buf.writeByte(count);
                        current = arr[i];
                        count = 1;
                    }
                }
                // Flushes the last open run, which the loop itself never writes.
                buf.writeLong(current);
                buf.writeByte(count);
            },
            buf -> {
                int length = buf.readVarInt();
                long[] arr = new long[length];
                int i = 0;
                while (i < length) {
                    long val = buf.readLong();
                    int count = buf.readUnsignedByte();
                    // The i < length bound keeps a run from filling past the declared length.
                    for (int j = 0; j < count && i < length; j++) arr[i++] = val;
                }
                return arr;
            }
    );

    public static final StreamCodec<FriendlyByteBuf, List<AbstractRadarScreen.VeinDataRecord>> VEIN_LIST_CODEC = StreamCodec.of(
            (buf, list) -> {
                buf.writeVarInt(list.size());
                for (var v : list) {
                    buf.writeUtf(v.oreType());
                    buf.writeVarInt(v.totalAmount());
                    // Positions are length-prefixed by writeCollection and read back with readList
                    // in the same order.
                    buf.writeCollection(v.positions(), (b, p) -> b.writeBlockPos(p));
                }
            },
            buf -> {
                int size = buf.readVarInt();
                List<AbstractRadarScreen.VeinDataRecord> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    String type = buf.readUtf();
                    int amount = buf.readVarInt();
                    List<BlockPos> posList = buf.readList(b -> b.readBlockPos());
                    list.add(new AbstractRadarScreen.VeinDataRecord(type, amount, posList));
                }
                return list;
            }
    );

    /**
     * Encodes the fields in the order pos, topoData, veins, and decodes them back through the
     * canonical constructor in that same order.
     */
    @SuppressWarnings("unchecked")
    public static final StreamCodec<FriendlyByteBuf, SyncMapChunkPayload> STREAM_CODEC = StreamCodec.composite(
            StreamCodec.of((buf, chunkPos) -> buf.writeChunkPos(chunkPos), buf -> buf.readChunkPos()),
            SyncMapChunkPayload::pos,
            LONG_ARRAY_RLE_CODEC,
            SyncMapChunkPayload::topoData,
            VEIN_LIST_CODEC,
            SyncMapChunkPayload::veins,
            SyncMapChunkPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SyncMapChunkPayload payload, IPayloadContext context) {
        // enqueueWork runs the screen lookup on the client's main thread rather than the network
        // thread.
        context.enqueueWork(() -> {
            Screen currentScreen = Minecraft.getInstance().screen;

            // Si la pantalla actual hereda de AbstractRadarScreen...
            if (currentScreen instanceof AbstractRadarScreen<?> screen) {
                screen.receiveMapChunk(payload.pos(), payload.topoData(), payload.veins());
            }
        });
    }
}
