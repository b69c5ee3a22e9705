// Stand-in for Minecraft's MinecraftServer, written from the mod's own calls; not the real code.
package net.minecraft.server;

public class MinecraftServer {
}
