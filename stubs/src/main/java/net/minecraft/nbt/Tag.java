// Stand-in for Minecraft's Tag, written from the mod's own calls; not the real code.
package net.minecraft.nbt;

public interface Tag {
}
