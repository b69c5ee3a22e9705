// Stand-in for Minecraft's BuiltInRegistries, written from the mod's own calls; not the real code.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
