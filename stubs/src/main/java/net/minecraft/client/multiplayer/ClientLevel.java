// Stand-in for Minecraft's ClientLevel, written from the mod's own calls; not the real code.
package net.minecraft.client.multiplayer;

public class ClientLevel extends net.minecraft.world.level.Level {
}
