// Stand-in for Minecraft's CustomPacketPayload, written from the mod's own calls; not the real code.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
}
