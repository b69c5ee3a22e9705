// Stand-in for NeoForge's BlockTagsProvider, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.common.data;

public abstract class BlockTagsProvider extends net.minecraft.data.tags.TagsProvider<net.minecraft.world.level.block.Block> {
}
