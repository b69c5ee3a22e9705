// Stand-in for Minecraft's Registries, written from the mod's own calls; not the real code.
package net.minecraft.core.registries;

public class Registries {
}
