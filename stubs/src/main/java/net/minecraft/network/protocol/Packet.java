// Stand-in for Minecraft's Packet, written from the mod's own calls; not the real code.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
