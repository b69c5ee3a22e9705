/*
 * Sends a snapshot of radar entries and a chunk limit from server to client, and hands the list to
 * the client-side consumers when it arrives. Each entry uses its own field-by-field codec, and the
 * payload wraps that codec in a length-prefixed list followed by an int. On arrival the handler
 * moves to the client's main thread. It feeds the Create and Xaero's world map integrations only
 * when those mods are loaded, then refreshes whichever radar screen is open.
 */
package com.zenlatec.simplelogistics.content.radar;

import com.zenlatec.simplelogistics.content.compat.create.RadarMovementBehaviour;
import com.zenlatec.simplelogistics.content.compat.xaeros.RadarMapSyncClient;
import com.zenlatec.simplelogistics.content.radar.client.RadarMonitorScreen;
import com.zenlatec.simplelogistics.content.radar.client.RadarScreen;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncRadarsPayload(List<RadarEntry> radars, int chunkLimit) implements CustomPacketPayload {
    public static final Type<SyncRadarsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("simplelogistics", "sync_radars"));

    /**
     * Mod presence is read once, when the class loads, so the handler calls into an integration's
     * classes only when that mod is present.
     */
    private static final boolean IS_CREATE_LOADED = ModList.get().isLoaded("create");
    private static final boolean IS_XAERO_LOADED = ModList.get().isLoaded("xaeroworldmap");

    public record RadarEntry(
        UUID id, 
        GlobalPos pos, 
        GlobalPos centerPos, 
        int radius, 
        boolean active, 
        boolean suspended,
        String name,
        UUID owner,
        List<ChunkPos> extraChunks
    ) {
        /**
         * The decoder must read fields in exactly the order the encoder writes them: id, radar
         * dimension and block, center dimension and block, radius, active, suspended, name, owner,
         * extra chunks. Changing the order on one side shifts and corrupts every field after the
         * change.
         */
        public static final StreamCodec<FriendlyByteBuf, RadarEntry> STREAM_CODEC = StreamCodec.of(
            (buf, entry) -> {
                UUIDUtil.STREAM_CODEC.encode(buf, entry.id());
                // Only the dimension's location is sent, and the decoder rebuilds the key in the
                // dimension registry from it.
                buf.writeResourceLocation(entry.pos().dimension().location());
                buf.writeBlockPos(entry.pos().pos());
                buf.writeResourceLocation(entry.centerPos().dimension().location());
                buf.writeBlockPos(entry.centerPos().pos());
                buf.writeInt(entry.radius());
                buf.writeBoolean(entry.active());
                buf.writeBoolean(entry.suspended());
                buf.writeUtf(entry.name());
                UUIDUtil.STREAM_CODEC.encode(buf, entry.owner());
                // writeCollection writes the count first, and each chunk goes out as one long
                // packed by ChunkPos.toLong.
                buf.writeCollection(entry.extraChunks(), (b, cp) -> b.writeLong(cp.toLong()));
            },
            buf -> {
                UUID id = UUIDUtil.STREAM_CODEC.decode(buf);
                ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, buf.readResourceLocation());
                GlobalPos pos = GlobalPos.of(dim, buf.readBlockPos());
                
                ResourceKey<Level> cDim = ResourceKey.create(Registries.DIMENSION, buf.readResourceLocation());
                GlobalPos cPos = GlobalPos.of(cDim, buf.readBlockPos());
                
                // Java evaluates constructor arguments left to right, so these reads consume the
                // buffer in written order: radius, then active, suspended, name, owner and the
                // chunk list.
                return new RadarEntry(id, pos, cPos, buf.readInt(), buf.readBoolean(), buf.readBoolean(), buf.readUtf(), UUIDUtil.STREAM_CODEC.decode(buf), buf.readList(b -> new ChunkPos(b.readLong())));
            }
        );
    }

    /**
     * Wire layout is the entry list, with its element count, followed by chunkLimit as a plain
     * int.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncRadarsPayload> STREAM_CODEC = StreamCodec.composite(
        RadarEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), SyncRadarsPayload::radars,
        ByteBufCodecs.INT, SyncRadarsPayload::chunkLimit,
        SyncRadarsPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SyncRadarsPayload payload, final IPayloadContext context) {
        // The work is queued onto the main client thread because it touches the current screen and
        // client state.
        context.enqueueWork(() -> {
            if (IS_CREATE_LOADED) {
                RadarMovementBehaviour.ClientProxy.onRadarsSynced(payload.radars());
            }
            if (IS_XAERO_LOADED) {
                RadarMapSyncClient.receive(payload.radars());
            }
            // Only an open RadarScreen or RadarMonitorScreen gets the list, and chunkLimit is used
            // only by the monitor screen. With any other screen, the radars reach only the enabled
            // integrations.
            Screen currentScreen = Minecraft.getInstance().screen;
            if (currentScreen instanceof RadarScreen screen) {
                screen.updateExternalRadars(payload.radars());
            } else if (currentScreen instanceof RadarMonitorScreen screen) {
                screen.updateRadars(payload.radars(), payload.chunkLimit());
            }
        });
    }
}
