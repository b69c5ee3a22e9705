// Stand-in for Minecraft's LootContextParamSets, written from the mod's own calls; not the real code.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    public static final LootContextParamSet BLOCK = new LootContextParamSet("block");
}
