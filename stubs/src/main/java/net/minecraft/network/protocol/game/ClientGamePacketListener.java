// Stand-in for Minecraft's ClientGamePacketListener, written from the mod's own calls; not the real code.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
