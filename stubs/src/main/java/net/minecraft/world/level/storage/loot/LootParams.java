// Stand-in for Minecraft's LootParams, written from the mod's own calls; not the real code.
package net.minecraft.world.level.storage.loot;

public class LootParams {
}
