// Stand-in for Minecraft's StringTag, written from the mod's own calls; not the real code.
package net.minecraft.nbt;

public class StringTag implements net.minecraft.nbt.Tag {
}
