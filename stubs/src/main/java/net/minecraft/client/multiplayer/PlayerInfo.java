// Stand-in for Minecraft's PlayerInfo, written from the mod's own calls; not the real code.
package net.minecraft.client.multiplayer;

public class PlayerInfo {
}
