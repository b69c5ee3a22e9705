// Stand-in for Minecraft's ServerGamePacketListenerImpl, written from the mod's own calls; not the real code.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

// A player's connection: a payload sent here goes the same way as PacketDistributor.sendToPlayer.
public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    // A vanilla packet: the only one sent here is a sound, which the stand-in client does not play.
    public void send(Packet<?> packet) {
    }
}
