// Stand-in for Minecraft's Direction, written from the mod's own calls; not the real code.
package net.minecraft.core;

public enum Direction implements net.minecraft.util.StringRepresentable {
    ;
}
