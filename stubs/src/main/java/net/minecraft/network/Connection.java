// Stand-in for Minecraft's Connection, written from the mod's own calls; not the real code.
package net.minecraft.network;

public class Connection {
}
