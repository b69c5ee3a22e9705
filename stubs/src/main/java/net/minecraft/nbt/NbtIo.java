// Stand-in for Minecraft's NbtIo, written from the mod's own calls; not the real code.
package net.minecraft.nbt;

public class NbtIo {
}
