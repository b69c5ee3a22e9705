// Stand-in for Minecraft's SavedData, written from the mod's own calls; not the real code.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
}
