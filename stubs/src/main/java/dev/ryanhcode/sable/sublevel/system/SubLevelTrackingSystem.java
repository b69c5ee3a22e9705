// Stand-in for Sable's SubLevelTrackingSystem, written from the mod's own calls; not the real code.
package dev.ryanhcode.sable.sublevel.system;

import net.minecraft.world.entity.player.Player;

import org.joml.Vector3dc;

// Decides which sub-levels a player loads; the mod's mixin hooks shouldLoad.
public class SubLevelTrackingSystem {
    // The stand-in sends no sub-level to players, so none is loaded on the tracking system's own account.
    public boolean shouldLoad(Player player, Vector3dc entityPosition) {
        return false;
    }
}
