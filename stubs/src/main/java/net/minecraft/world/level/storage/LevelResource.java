// Stand-in for Minecraft's LevelResource, written from the mod's own calls; not the real code.
package net.minecraft.world.level.storage;

public class LevelResource {
}
