// Stand-in for Minecraft's BlockLootSubProvider, written from the mod's own calls; not the real code.
package net.minecraft.data.loot;

public abstract class BlockLootSubProvider {
}
