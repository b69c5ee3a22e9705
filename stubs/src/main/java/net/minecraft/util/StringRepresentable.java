// Stand-in for Minecraft's StringRepresentable, written from the mod's own calls; not the real code.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
