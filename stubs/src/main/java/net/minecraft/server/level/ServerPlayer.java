// Stand-in for Minecraft's ServerPlayer, written from the mod's own calls; not the real code.
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
}
