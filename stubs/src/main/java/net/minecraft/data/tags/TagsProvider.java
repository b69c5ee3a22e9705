// Stand-in for Minecraft's TagsProvider, written from the mod's own calls; not the real code.
package net.minecraft.data.tags;

public abstract class TagsProvider<T> implements net.minecraft.data.DataProvider {
}
