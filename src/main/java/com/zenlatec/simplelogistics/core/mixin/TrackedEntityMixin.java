package com.zenlatec.simplelogistics.core.mixin;

import com.zenlatec.simplelogistics.content.compat.sable.SableCompatUtil;
import com.zenlatec.simplelogistics.content.radar.RadarManager;
import com.zenlatec.simplelogistics.content.radar.RadarMonitorMenu;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Entity tracking distance while viewing a remote radar.
 *
 * Inside ChunkMap.TrackedEntity.updatePlayer(), the tracking check uses the vector between
 * player and entity. While a player has a radar monitor open, this Mixin replaces that vector
 * with the one between the viewed radar's center and the entity, so entities near the radar
 * keep being tracked for that player.
 */
@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity")
public class TrackedEntityMixin {

    @Shadow @Final
    Entity entity;

    /**
     * Fires when updatePlayer stores its "vec3" local. The player argument is captured from the
     * target method's parameters. Returning originalVec keeps vanilla tracking.
     */
    @ModifyVariable(
            method = "updatePlayer",
            at = @At("STORE"),
            name = "vec3"
    )
    private Vec3 simplelogistics$modifyTrackingDistanceVector(Vec3 originalVec, ServerPlayer player) {
        if (player.containerMenu instanceof RadarMonitorMenu radarMenu && radarMenu.viewedRadarId != null) {
            RadarManager manager = RadarManager.get(player.serverLevel());
            RadarManager.RadarData data = manager.getRadar(radarMenu.viewedRadarId);
            if (data != null) {
                // Prefers the radar's centre position and falls back to its block position when
                // none is set.
                GlobalPos actualPos = data.centerPos != null ? data.centerPos : data.pos;
                // A radar in another dimension is ignored, so the player's own vector applies.
                if (this.entity.level().dimension().equals(actualPos.dimension())) {
                    // Converts the entity into the same world coordinates as the radar centre
                    // before subtracting, so the vector points from entity to radar centre.
                    Vec3 globalEntityPos = SableCompatUtil
                            .toGlobalPos(this.entity.level(), this.entity.position());
                    return actualPos.pos().getCenter().subtract(globalEntityPos);
                }
            }
        }
        return originalVec;
    }
}
