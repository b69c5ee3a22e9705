/*
 * Server-side helpers that keep the radar registry in step with radars riding on Create
 * contraptions and trains. handleContraptionPayload writes monitor settings into the moving
 * actor's block-entity NBT and, when that NBT holds a radar id, passes the same settings to
 * RadarManager. tickTrain follows a train radar's carriage and moves the registered center only
 * when the carriage's global block position changes.
 */
package com.zenlatec.simplelogistics.content.compat.create;

import com.zenlatec.simplelogistics.content.compat.sable.SableCompatUtil;
import com.zenlatec.simplelogistics.content.radar.RadarManager;
import com.simibubi.create.Create;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.Train;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.apache.commons.lang3.tuple.MutablePair;

public class CreateRadarServerCompat {
    
    /**
     * Finds the actor at the contraption-local position. Non-contraption entities, missing actors
     * and actors without block-entity NBT are ignored with no error. The NBT is edited in place,
     * so the new settings are kept on the moving block even for a radar with no id yet.
     */
    public static void handleContraptionPayload(Entity entity, BlockPos localPos, int radius, boolean enabled, String name, MinecraftServer server, ServerLevel level) {
        if (entity instanceof AbstractContraptionEntity contraptionEntity) {
            MutablePair<StructureTemplate.StructureBlockInfo, MovementContext> actorPair = contraptionEntity.getContraption().getActorAt(localPos);
            if (actorPair != null && actorPair.getRight() != null) {
                CompoundTag nbt = actorPair.getRight().blockEntityData;
                if (nbt != null) {
                    nbt.putInt("Radius", radius);
                    nbt.putBoolean("Enabled", enabled);
                    nbt.putString("RadarName", name);
                    // Only radars that have a RadarId can be in the manager, so radars without one
                    // are updated in NBT only.
                    if (nbt.hasUUID("RadarId")) {
                        UUID radarId = nbt.getUUID("RadarId");
                        RadarManager.get(level).updateRadarFromMonitor(server, radarId, radius, enabled, name);
                    }
                }
            }
        }
    }

    /**
     * A train missing from Create's registry queues the radar id in toRemove for the caller to
     * drop, instead of removing it during the caller's loop. An out-of-range carriage index, such
     * as -1, leaves the radar unchanged.
     */
    public static void tickTrain(MinecraftServer server, UUID radarId, RadarManager.RadarData data, List<UUID> toRemove, RadarManager manager) {
        Train train = Create.RAILWAYS.trains.get(data.trainId);
        if (train == null) {
            toRemove.add(radarId);
            return;
        }
        if (data.carriageIndex >= 0 && data.carriageIndex < train.carriages.size()) {
            Carriage carriage = train.carriages.get(data.carriageIndex);
            List<ResourceKey<Level>> dims = carriage.getPresentDimensions();
            if (!dims.isEmpty()) {
                // When the carriage is present in more than one dimension, only the first one
                // listed is tracked.
                ResourceKey<Level> dim = dims.getFirst();
                Optional<BlockPos> posOpt = carriage.getPositionInDimension(dim);
                if (posOpt.isPresent()) {
                    ServerLevel targetLevel = server.getLevel(dim);
                    if (targetLevel != null) {
                        BlockPos rawPos = posOpt.get();
                        BlockPos globalBlockPos = SableCompatUtil.toGlobalPos(targetLevel, rawPos);
                        // Positions that SableCompatUtil reports as logical are skipped, so the
                        // previous center stays.
                        if (SableCompatUtil.isLogicalPos(targetLevel, globalBlockPos)) return;
                        GlobalPos newPos = GlobalPos.of(dim, globalBlockPos);
                        // Comparing first avoids calling updateCenterPos while the train stands
                        // still.
                        if (!newPos.equals(data.centerPos)) {
                            manager.updateCenterPos(server, radarId, newPos);
                        }
                    }
                }
            }
        }
    }
}
