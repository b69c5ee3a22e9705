// Stand-in for Minecraft's ItemTagsProvider, written from the mod's own calls; not the real code.
package net.minecraft.data.tags;

public abstract class ItemTagsProvider extends net.minecraft.data.tags.TagsProvider<net.minecraft.world.item.Item> {
}
