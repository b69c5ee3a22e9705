// Stand-in for Minecraft's DataFixTypes, written from the mod's own calls; not the real code.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
