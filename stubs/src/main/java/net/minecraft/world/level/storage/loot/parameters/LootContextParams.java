// Stand-in for Minecraft's LootContextParams, written from the mod's own calls; not the real code.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}
