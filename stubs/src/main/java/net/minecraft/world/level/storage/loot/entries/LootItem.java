// Stand-in for Minecraft's LootItem, written from the mod's own calls; not the real code.
package net.minecraft.world.level.storage.loot.entries;

public class LootItem {
}
