// Stand-in for Minecraft's LootContextParamSet, written from the mod's own calls; not the real code.
package net.minecraft.world.level.storage.loot.parameters;

// Which parameters a kind of loot table gets; only its name is kept here.
public class LootContextParamSet {
    private final String name;

    LootContextParamSet(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
