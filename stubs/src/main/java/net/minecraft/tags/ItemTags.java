// Stand-in for Minecraft's ItemTags, written from the mod's own calls; not the real code.
package net.minecraft.tags;

public class ItemTags {
}
