// Stand-in for Minecraft's CompoundTag, written from the mod's own calls; not the real code.
package net.minecraft.nbt;

public class CompoundTag implements net.minecraft.nbt.Tag {
}
