// Stand-in for Minecraft's ServerLevel, written from the mod's own calls; not the real code.
package net.minecraft.server.level;

public class ServerLevel extends net.minecraft.world.level.Level implements net.minecraft.world.level.WorldGenLevel {
}
