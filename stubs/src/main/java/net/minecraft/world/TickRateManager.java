// Stand-in for Minecraft's TickRateManager, written from the mod's own calls; not the real code.
package net.minecraft.world;

public class TickRateManager {
    // The stand-in host has no command that freezes or steps the game, so it always runs normally.
    public boolean runsNormally() {
        return true;
    }
}
