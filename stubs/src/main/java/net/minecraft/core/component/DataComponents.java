// Stand-in for Minecraft's DataComponents, written from the mod's own calls; not the real code.
package net.minecraft.core.component;

public class DataComponents {
}
