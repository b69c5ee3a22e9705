/*
 * Makes Sable keep sub-levels loaded for a player who has a radar or radar monitor screen open, by
 * widening the result of SubLevelTrackingSystem.shouldLoad. The hook runs after the original
 * method returns and leaves a true result alone. On the server, when the result is false, it walks
 * every radar id held by the level's RadarManager and forces true once the entity position lies
 * inside any same-dimension radar's horizontal range.
 */
package com.zenlatec.simplelogistics.core.mixin.compat.sable;

import com.zenlatec.simplelogistics.content.radar.RadarManager;
import com.zenlatec.simplelogistics.content.radar.RadarMenu;
import com.zenlatec.simplelogistics.content.radar.RadarMonitorMenu;

import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3dc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "dev.ryanhcode.sable.sublevel.system.SubLevelTrackingSystem", remap = false)
public class MixinSubLevelTrackingSystem {

    /**
     * Lets a player with a radar menu open load sub-levels that lie within
     * the range of any radar in the same dimension.
     */
    @Inject(method = "shouldLoad", at = @At("RETURN"), cancellable = true, remap = false)
    private void simplelogistics$checkRadarVisibility(Player player, Vector3dc entityPosition, CallbackInfoReturnable<Boolean> cir) {
        // A sub-level Sable already loads needs no radar scan, and the method leaves the return
        // value unchanged.
        if (cir.getReturnValueZ()) return;

        if ((player.containerMenu instanceof RadarMenu || player.containerMenu instanceof RadarMonitorMenu) && player.level() instanceof ServerLevel serverLevel) {
            RadarManager radarManager = RadarManager.get(serverLevel);
            for (UUID id : radarManager.getAllRadarIds()) {
                RadarManager.RadarData radar = radarManager.getRadar(id);
                // An id that yields no radar data is skipped rather than ending the scan.
                if (radar == null) continue;
                // The range is measured from centerPos when it is set, and otherwise from the
                // radar block's own position.
                GlobalPos loadPos = (radar.centerPos != null) ? radar.centerPos : radar.pos;
                if (loadPos.dimension().equals(serverLevel.dimension())) {
                    double dx = entityPosition.x() - loadPos.pos().getX();
                    double dz = entityPosition.z() - loadPos.pos().getZ();
                    
                    // The radius is multiplied by 16 to get blocks, so radius 4 covers 64 blocks.
                    double radiusBlocks = radar.radius * 16.0;
                    // Only X and Z count, so height never matters; with dx 30 and dz 40 the
                    // squared distance is 2500, which is within 64 squared (4096).
                    if (dx * dx + dz * dz <= radiusBlocks * radiusBlocks) {
                        cir.setReturnValue(true);
                        return;
                    }
                }
            }
        }
    }
}
