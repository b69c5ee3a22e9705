// Stand-in for Minecraft's LootTableProvider, written from the mod's own calls; not the real code.
package net.minecraft.data.loot;

public class LootTableProvider implements net.minecraft.data.DataProvider {
}
