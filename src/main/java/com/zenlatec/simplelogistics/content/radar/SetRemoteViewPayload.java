/*
 * Client request to start or stop viewing a radar remotely. The server forwards it to
 * setRemoteView on the player's open RadarMonitorMenu, which adds or releases the chunk ticket.
 * The packet is ignored if that menu is not open.
 */
package com.zenlatec.simplelogistics.content.radar;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetRemoteViewPayload(UUID radarId, boolean isViewing) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SetRemoteViewPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("simplelogistics", "set_remote_view"));
    
    /**
     * The UUID is always written, with no null flag, so the sender must supply a radar id even
     * when isViewing is false.
     */
    public static final StreamCodec<FriendlyByteBuf, SetRemoteViewPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SetRemoteViewPayload::radarId,
            ByteBufCodecs.BOOL, SetRemoteViewPayload::isViewing,
            SetRemoteViewPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SetRemoteViewPayload data, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Checking the open menu ties the request to an open monitor screen. Without one, the
            // packet has no effect.
            net.minecraft.world.inventory.AbstractContainerMenu currentMenu = context.player().containerMenu;
            if (currentMenu instanceof com.zenlatec.simplelogistics.content.radar.RadarMonitorMenu menu) {
                menu.setRemoteView(context.player(), data.radarId(), data.isViewing());
            }
        });
    }
}
