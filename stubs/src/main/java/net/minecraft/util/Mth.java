// Stand-in for Minecraft's Mth, written from the mod's own calls; not the real code.
package net.minecraft.util;

public class Mth {
}
