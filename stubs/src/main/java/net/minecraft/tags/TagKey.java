// Stand-in for Minecraft's TagKey, written from the mod's own calls; not the real code.
package net.minecraft.tags;

public record TagKey<T>() {
}
