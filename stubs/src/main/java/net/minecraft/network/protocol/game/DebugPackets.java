// Stand-in for Minecraft's DebugPackets, written from the mod's own calls; not the real code.
package net.minecraft.network.protocol.game;

public class DebugPackets {
}
