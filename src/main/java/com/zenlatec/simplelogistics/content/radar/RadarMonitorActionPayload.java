/*
 * Carries a radar-monitor command from a client and applies it on the server. The integer action
 * selects the operation: 0 switches on every inactive radar owned by the player's group, 1
 * switches off every active one, 3 and 4 switch on or off only the radars in radarList, and 2
 * rewrites one radar's radius, enabled flag and name. Actions 0, 1, 3 and 4 run only when the
 * monitor block entity at monitorPos is loaded and within the player's reach. Action 2 is handled
 * outside that check and needs only a known radar whose owner is in the player's group.
 */
package com.zenlatec.simplelogistics.content.radar;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * radarId, radius, enabled and name are read only by action 2, radarList only by actions 3 and 4,
 * and monitorPos only for the reach and block-entity check.
 */
public record RadarMonitorActionPayload(int action, BlockPos monitorPos, UUID radarId, int radius, boolean enabled,
        String name, List<UUID> radarList) implements CustomPacketPayload {

    /**
     * Channel id for this packet; the registration and both sides must agree on it.
     */
    public static final CustomPacketPayload.Type<RadarMonitorActionPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation
                    .fromNamespaceAndPath("simplelogistics", "radar_monitor_action"));

    // Codec robusto para UUIDs nulos: Escribe un booleano indicando si hay presencia, seguido del UUID si existe.
    public static final StreamCodec<FriendlyByteBuf, UUID> NULLABLE_UUID_CODEC = StreamCodec.of(
            (buf, uuid) -> {
                if (uuid != null) {
                    buf.writeBoolean(true);
                    UUIDUtil.STREAM_CODEC.encode(buf, uuid);
                } else {
                    buf.writeBoolean(false);
                }
            },
            buf -> buf.readBoolean() ? UUIDUtil.STREAM_CODEC.decode(buf) : null);

    /**
     * The write order of the fields must match the read order in the decoding lambda below.
     * Reordering only one side shifts every later field and corrupts the packet.
     */
    public static final StreamCodec<FriendlyByteBuf, RadarMonitorActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeInt(payload.action());
                buf.writeBlockPos(payload.monitorPos());
                NULLABLE_UUID_CODEC.encode(buf, payload.radarId());
                buf.writeInt(payload.radius());
                buf.writeBoolean(payload.enabled());
                buf.writeUtf(payload.name());
                UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, payload.radarList());
            },
            buf -> new RadarMonitorActionPayload(
                    buf.readInt(),
                    buf.readBlockPos(),
                    NULLABLE_UUID_CODEC.decode(buf),
                    buf.readInt(),
                    buf.readBoolean(),
                    buf.readUtf(),
                    UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf)));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork defers the body to the main game thread, where the level and RadarManager can be
     * touched.
     */
    public static void handle(RadarMonitorActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                ServerLevel level = player.serverLevel();
                RadarManager manager = RadarManager.get(level);
                com.zenlatec.simplelogistics.content.group.GroupManager groupManager = com.zenlatec.simplelogistics.content.group.GroupManager
                        .get(level.getServer());

                // If the chunk is unloaded or the player is out of reach, be stays null, so
                // actions 0, 1, 3 and 4 do nothing.
                BlockEntity be = level.isLoaded(payload.monitorPos())
                        && player.canInteractWithBlock(payload.monitorPos(), 1.0)
                                ? level.getBlockEntity(payload.monitorPos())
                                : null;
                if (be instanceof RadarMonitorBlockEntity) {
                    // Only radars whose owner appears in this set of the player's group members
                    // are changed.
                    var groupMembers = groupManager.getGroupMembers(player.getUUID());

                    if (payload.action() == 0) {
                        // Scans every radar the manager knows. It passes back the radar's own
                        // radius and name, so only the active flag changes.
                        for (UUID rId : manager.getAllRadarIds()) {
                            RadarManager.RadarData data = manager.getRadar(rId);
                            if (data != null && groupMembers.contains(data.owner) && !data.active) {
                                manager.updateRadarFromMonitor(level.getServer(), rId, data.radius, true,
                                        data.name);
                            }
                        }
                    } else if (payload.action() == 1) {
                        for (UUID rId : manager.getAllRadarIds()) {
                            RadarManager.RadarData data = manager.getRadar(rId);
                            if (data != null && groupMembers.contains(data.owner) && data.active) {
                                manager.updateRadarFromMonitor(level.getServer(), rId, data.radius, false,
                                        data.name);
                            }
                        }
                    } else if (payload.action() == 3 || payload.action() == 4) {
                        // Action 3 means enable and 4 means disable. Ids that the manager does not
                        // know are skipped, as are radars already in the requested state.
                        boolean enable = payload.action() == 3;
                        for (UUID rId : payload.radarList()) {
                            RadarManager.RadarData data = manager.getRadar(rId);
                            if (data != null && groupMembers.contains(data.owner)
                                    && data.active != enable) {
                                manager.updateRadarFromMonitor(level.getServer(), rId, data.radius, enable, data.name);
                            }
                        }
                    }
                }

                // A null radarId makes action 2 a no-op.
                if (payload.action() == 2 && payload.radarId() != null) {
                    RadarManager.RadarData data = manager.getRadar(payload.radarId());
                    if (data != null) {
                        var groupMembers = com.zenlatec.simplelogistics.content.group.GroupManager
                                .get(level.getServer()).getGroupMembers(player.getUUID());
                        if (groupMembers.contains(data.owner)) {
                            // Unlike the bulk actions, this uses the radius, enabled flag and name
                            // sent by the client.
                            manager.updateRadarFromMonitor(level.getServer(), payload.radarId(),
                                    payload.radius(), payload.enabled(), payload.name());
                        }
                    }
                }
            }
        });
    }
}
