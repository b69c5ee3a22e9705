// Stand-in for Minecraft's NbtAccounter, written from the mod's own calls; not the real code.
package net.minecraft.nbt;

public class NbtAccounter {
}
