// Stand-in for Minecraft's Abilities (player abilities), written from the mod's own calls; not the real code.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
