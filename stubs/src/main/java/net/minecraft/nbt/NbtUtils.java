// Stand-in for Minecraft's NbtUtils, written from the mod's own calls; not the real code.
package net.minecraft.nbt;

public class NbtUtils {
}
