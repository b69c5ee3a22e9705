// Stand-in for Minecraft's DeltaTracker, written from the mod's own calls; not the real code.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
