// Stand-in for Minecraft's ResourceKey, written from the mod's own calls; not the real code.
package net.minecraft.resources;

public class ResourceKey<T> {
}
