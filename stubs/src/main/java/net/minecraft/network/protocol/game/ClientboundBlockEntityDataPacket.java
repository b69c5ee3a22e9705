// Stand-in for Minecraft's ClientboundBlockEntityDataPacket, written from the mod's own calls; not the real code.
package net.minecraft.network.protocol.game;

public class ClientboundBlockEntityDataPacket implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
}
