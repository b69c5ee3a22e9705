// Stand-in for Minecraft's UUIDUtil, written from the mod's own calls; not the real code.
package net.minecraft.core;

public class UUIDUtil {
}
