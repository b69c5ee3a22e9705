// Stand-in for Minecraft's GlobalPos, written from the mod's own calls; not the real code.
package net.minecraft.core;

public record GlobalPos() {
}
