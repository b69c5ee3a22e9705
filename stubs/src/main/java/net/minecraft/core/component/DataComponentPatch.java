// Stand-in for Minecraft's DataComponentPatch, written from the mod's own calls; not the real code.
package net.minecraft.core.component;

public class DataComponentPatch {
}
