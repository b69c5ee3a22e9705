/*
 * Gives the radar block a Create movement behaviour so it keeps working while carried. On the
 * server, startMoving gives the block NBT a RadarId and train tags. tick registers the radar with
 * RadarManager once, then pushes its global position and nearby chunks and copies the manager's
 * settings back into the NBT. stopMoving writes the final settings back, releases chunk tickets
 * and unregisters non-train radars. On the client, ClientProxy keeps per-radar state fed by sync
 * packets, spins and draws the antenna with a status LED, and feeds the monitor screen's
 * remote-view position.
 */
package com.zenlatec.simplelogistics.content.compat.create;

import com.zenlatec.simplelogistics.content.compat.sable.SableCompatUtil;
import com.zenlatec.simplelogistics.content.radar.RadarBlockEntity;
import com.zenlatec.simplelogistics.content.radar.RadarManager;
import com.zenlatec.simplelogistics.content.radar.SyncRadarsPayload;
import com.zenlatec.simplelogistics.content.radar.client.RadarMonitorScreen;
import com.zenlatec.simplelogistics.core.client.render.LedRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.contraptions.render.ContraptionMatrices;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.NotNull;

public class RadarMovementBehaviour implements MovementBehaviour {

    /**
     * Client-side state and drawing. MOVING_RADARS is a ConcurrentHashMap written both by the sync
     * handler and by contraption ticks.
     */
    public static class ClientProxy {
        /**
         * Last known status of a moving radar. Suspended turns the LED yellow and stops the spin;
         * otherwise active picks green or red.
         */
        public record RadarState(boolean active, boolean suspended) {}

        /**
         * Entries are added on a moving radar's first client tick and removed in stopMoving.
         * onRadarsSynced only refreshes entries that already exist.
         */
        public static final ConcurrentHashMap<UUID, RadarState> MOVING_RADARS = new ConcurrentHashMap<>();

        /**
         * Kept in MovementContext.temporaryData. Angles are in degrees, and prevAngle is kept so
         * each frame can interpolate.
         */
        public static class RadarRenderData {
            public float angle = 0;
            public float prevAngle = 0;
        }

        public static void onRadarsSynced(List<SyncRadarsPayload.RadarEntry> syncedRadars) {
            if (MOVING_RADARS.isEmpty()) return;

            for (SyncRadarsPayload.RadarEntry entry : syncedRadars) {
                // Synced radars that aren't moving on a contraption are ignored, so this never
                // adds stationary radars to the map.
                if (MOVING_RADARS.containsKey(entry.id())) {
                    MOVING_RADARS.put(entry.id(), new RadarState(entry.active(), entry.suspended()));
                }
            }
        }

        /**
         * Acts only while a RadarMonitorScreen is open and remotely viewing this exact radar. On
         * the first update the previous position is set to the same pos, so interpolation starts
         * without a jump.
         */
        public static void updateExact(UUID radarId, Vec3 pos) {
            if (Minecraft.getInstance().screen instanceof RadarMonitorScreen screen) {
                if (screen.isRemoteViewing && radarId.equals(screen.remoteRadarId)) {
                    if (screen.exactRemotePos != null) {
                        screen.prevExactRemotePos = screen.exactRemotePos;
                    } else {
                        screen.prevExactRemotePos = pos;
                    }
                    screen.exactRemotePos = pos;
                }
            }
        }

        @OnlyIn(Dist.CLIENT)
        public static void tickAnimation(MovementContext context) {
            // Creates the render data on the first tick. renderInContraption draws nothing until
            // this has happened.
            if (!(context.temporaryData instanceof RadarRenderData)) {
                context.temporaryData = new RadarRenderData();
            }
            RadarRenderData data = (RadarRenderData) context.temporaryData;

            // With no NBT the defaults are enabled and not suspended, so the antenna spins.
            boolean enabled = true;
            boolean suspended = false;

            if (context.blockEntityData != null && context.blockEntityData.hasUUID("RadarId")) {
                UUID radarId = context.blockEntityData.getUUID("RadarId");
                // Synced state takes priority over the Enabled/Suspended flags in the NBT.
                if (MOVING_RADARS.containsKey(radarId)) {
                    RadarState state = MOVING_RADARS.get(radarId);
                    enabled = state.active();
                    suspended = state.suspended();
                } else {
                    if (context.blockEntityData.contains("Enabled")) {
                        enabled = context.blockEntityData.getBoolean("Enabled");
                    }
                    if (context.blockEntityData.contains("Suspended")) {
                        suspended = context.blockEntityData.getBoolean("Suspended");
                    }
                }
            } else if (context.blockEntityData != null) {
                if (context.blockEntityData.contains("Enabled")) {
                    enabled = context.blockEntityData.getBoolean("Enabled");
                }
                if (context.blockEntityData.contains("Suspended")) {
                    suspended = context.blockEntityData.getBoolean("Suspended");
                }
            }

            // prevAngle is copied before the angle advances so rendering can interpolate. A
            // stopped radar ends with both values equal and holds still.
            data.prevAngle = data.angle;
            if (enabled && !suspended) {
                // 3 degrees per tick is one full turn every 120 ticks.
                data.angle += 3.0f;
                // Both values are wrapped together so the interpolation never sweeps backwards.
                // For example, prev 357 and angle 360 become prev -3 and angle 0.
                if (data.angle >= 360) {
                    data.angle -= 360;
                    data.prevAngle -= 360;
                }
            }
        }

        @OnlyIn(Dist.CLIENT)
        public static void renderInContraption(MovementContext context, ContraptionMatrices matrices, MultiBufferSource buffer) {
            // Nothing is drawn until tickAnimation has created the render data.
            if (!(context.temporaryData instanceof RadarRenderData)) return;
            RadarRenderData data = (RadarRenderData) context.temporaryData;

            boolean enabled = true;
            boolean suspended = false;

            // Same state lookup as tickAnimation. Here it only picks the LED color.
            if (context.blockEntityData != null && context.blockEntityData.hasUUID("RadarId")) {
                UUID radarId = context.blockEntityData.getUUID("RadarId");
                if (MOVING_RADARS.containsKey(radarId)) {
                    RadarState state = MOVING_RADARS.get(radarId);
                    enabled = state.active();
                    suspended = state.suspended();
                } else {
                    if (context.blockEntityData.contains("Enabled")) {
                        enabled = context.blockEntityData.getBoolean("Enabled");
                    }
                    if (context.blockEntityData.contains("Suspended")) {
                        suspended = context.blockEntityData.getBoolean("Suspended");
                    }
                }
            } else if (context.blockEntityData != null) {
                if (context.blockEntityData.contains("Enabled")) {
                    enabled = context.blockEntityData.getBoolean("Enabled");
                }
                if (context.blockEntityData.contains("Suspended")) {
                    suspended = context.blockEntityData.getBoolean("Suspended");
                }
            }

            PoseStack poseStack = matrices.getModelViewProjection();

            // Light is sampled at the block's world position when one is known, otherwise at the
            // contraption-local position.
            BlockPos realPos = context.position != null ? BlockPos.containing(context.position) : context.localPos;
            int packedLight = LevelRenderer.getLightColor(context.world, realPos);
            int packedOverlay = OverlayTexture.NO_OVERLAY;

            // The antenna is drawn from the standalone model variant, not from the block state's
            // model.
            ResourceLocation baseLoc = ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/radar_antenna");
            ModelResourceLocation modelLoc = new ModelResourceLocation(baseLoc, "standalone");
            BakedModel antennaModel = Minecraft.getInstance().getModelManager().getModel(modelLoc);

            float partialTick = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
            // Interpolates between ticks using the frame's partial tick. For example, prev 90,
            // angle 93 and partial 0.5 give 91.5 degrees.
            float currentAngle = Mth.lerp(partialTick, data.prevAngle, data.angle);

            poseStack.pushPose();
            // The outer pose moves to the block inside the contraption. It stays in effect for the
            // LED after the antenna's inner pose is popped.
            poseStack.translate(context.localPos.getX(), context.localPos.getY(), context.localPos.getZ());

            poseStack.pushPose();
            // Rotates about the vertical axis through the block's center by translating there,
            // rotating and translating back.
            poseStack.translate(0.5f, 0, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(currentAngle));
            poseStack.translate(-0.5f, 0, -0.5f);

            ResourceLocation blockAtlas = InventoryMenu.BLOCK_ATLAS;
            RenderType entityRenderType = RenderType.entityCutout(blockAtlas);

            Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(
                poseStack.last(), buffer.getBuffer(entityRenderType), context.state, antennaModel, 1, 1, 1, packedLight, packedOverlay, ModelData.EMPTY, entityRenderType
            );

            poseStack.popPose();

            // Suspended takes priority over enabled: yellow when suspended, green when running,
            // red when off.
            LedRenderer.LedColor color;
            if (suspended) {
                color = LedRenderer.LedColor.YELLOW;
            } else if (enabled) {
                color = LedRenderer.LedColor.GREEN;
            } else {
                color = LedRenderer.LedColor.RED;
            }

            // Drawn in the unrotated block pose, so the LED stays still while the antenna turns.
            LedRenderer.renderLed(poseStack, buffer, packedOverlay, 1.0f, 3.0f, 1.0f, color);

            poseStack.popPose();
        }
    }

    @Override
    public boolean disableBlockEntityRendering() {
        // The normal block-entity renderer is turned off; renderInContraption draws the antenna
        // and LED instead.
        return true;
    }

    @Override
    public void startMoving(MovementContext context) {
        // Ids and train tags are created only on the server.
        if (context.world.isClientSide) return;

        CompoundTag beData = context.blockEntityData;
        if (beData == null) return;

        // An existing RadarId is kept, so the radar keeps the same identity across repeated
        // assemblies.
        if (!beData.hasUUID("RadarId")) {
            beData.putUUID("RadarId", UUID.randomUUID());
        }

        if (!context.data.contains("ContraptionRadarPos")) {
            // The local position is XORed with random bits so two radars at the same local spot
            // get different keys. tick later reads this long with BlockPos.of and uses it as the
            // registry key, not as a real location.
            long uniqueId = context.localPos.asLong() ^ UUID.randomUUID().getLeastSignificantBits();
            context.data.putLong("ContraptionRadarPos", uniqueId);
        }

        // Train radars record the train id and this carriage's index so
        // CreateRadarServerCompat.tickTrain can follow the carriage. indexOf gives -1 if the
        // carriage isn't listed, and tickTrain's range check then ignores it.
        if (context.contraption != null && context.contraption.entity instanceof CarriageContraptionEntity cce) {
            if (cce.getCarriage() != null && cce.getCarriage().train != null) {
                context.data.putUUID("TrainId", cce.getCarriage().train.id);
                context.data.putInt("CarriageIndex", cce.getCarriage().train.carriages.indexOf(cce.getCarriage()));
            }
        }

        // A flag that is already true is left alone, so a radar with stored data isn't registered
        // a second time.
        if (!context.data.contains("RadarRegistered")) {
            context.data.putBoolean("RadarRegistered", false);
        }
    }

    @Override
    public void tick(MovementContext context) {
        // Radars without a position, NBT or RadarId are skipped on both client and server.
        if (context.position == null || context.blockEntityData == null || !context.blockEntityData.hasUUID("RadarId")) return;

        UUID radarId = context.blockEntityData.getUUID("RadarId");
        GlobalPos contraptionKey = GlobalPos.of(context.world.dimension(), BlockPos.of(context.data.getLong("ContraptionRadarPos")));
        // The global position is used for the client's remote view, the registry center and the
        // movement delta.
        Vec3 globalPosVec = SableCompatUtil.toGlobalPos(context.world, context.position);

        if (context.world.isClientSide) {
            // The client state is seeded from NBT the first time the radar is seen; later changes
            // come from sync packets.
            if (!ClientProxy.MOVING_RADARS.containsKey(radarId))  {
                boolean initialEnabled = context.blockEntityData.getBoolean("Enabled");
                boolean initialSuspended = context.blockEntityData.getBoolean("Suspended");
                ClientProxy.MOVING_RADARS.put(radarId, new ClientProxy.RadarState(initialEnabled, initialSuspended));
            }

            ClientProxy.updateExact(radarId, globalPosVec);
            ClientProxy.tickAnimation(context);
            return;
        }

        GlobalPos currentGlobalPos = GlobalPos.of(context.world.dimension(), BlockPos.containing(globalPosVec));
        ServerLevel serverLevel = (ServerLevel) context.world;
        RadarManager manager = RadarManager.get(serverLevel);

        boolean isTrain = context.data.contains("TrainId");
        boolean didChange = false;

        // The first server tick after assembly registers the radar. Train radars are registered
        // together with their train id and carriage index.
        if (!context.data.getBoolean("RadarRegistered")) {
            CompoundTag beData = context.blockEntityData;
            int radius = beData.getInt("Radius");
            String name = beData.getString("RadarName");
            UUID owner = beData.hasUUID("Owner") ? beData.getUUID("Owner") : Util.NIL_UUID;
            boolean enabled = beData.getBoolean("Enabled");

            if (isTrain) {
                UUID trainUuid = context.data.getUUID("TrainId");
                int carriageIndex = context.data.getInt("CarriageIndex");
                manager.addTrainRadar(serverLevel.getServer(), radarId, contraptionKey, currentGlobalPos, radius, name, owner, trainUuid, carriageIndex, enabled);
            } else {
                manager.addRadar(serverLevel.getServer(), radarId, contraptionKey, currentGlobalPos, radius, name, owner, true, enabled);
            }

            // The manager's active and suspended flags are copied back into the NBT, because they
            // may differ from the NBT's own Enabled flag.
            RadarManager.RadarData newlyAdded = manager.getRadar(radarId);
            if (newlyAdded != null) {
                context.blockEntityData.putBoolean("Enabled", newlyAdded.active);
                context.blockEntityData.putBoolean("Suspended", newlyAdded.suspended);
            }

            context.data.putBoolean("RadarRegistered", true);
        } else {
            // Later ticks move the center. Changes are collected in didChange so a single sync at
            // the end covers the whole tick.
            didChange |= manager.updateCenterPos(serverLevel.getServer(), radarId, currentGlobalPos, false);

            // Settings changed through the monitor reach the moving block because the manager's
            // values are copied into the NBT every tick.
            RadarManager.RadarData data = manager.getRadar(radarId);
            if (data != null) {
                context.blockEntityData.putInt("Radius", data.radius);
                context.blockEntityData.putBoolean("Enabled", data.active);
                context.blockEntityData.putBoolean("Suspended", data.suspended);
                context.blockEntityData.putString("RadarName", data.name);
            }
        }

        // Train radars skip chunk tracking here.
        if (!isTrain && context.contraption != null && context.contraption.entity != null) {
            Set<ChunkPos> requiredChunks = new HashSet<>();
            Vec3[] corners = getCorners(context);

            double minX = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;

            // Each bounding-box corner is converted to global space, and a horizontal min/max box
            // is built around all of them.
            for (Vec3 corner : corners) {
                Vec3 globalCorner = SableCompatUtil.toGlobalPos(context.world, corner);
                if (globalCorner.x < minX) minX = globalCorner.x;
                if (globalCorner.z < minZ) minZ = globalCorner.z;
                if (globalCorner.x > maxX) maxX = globalCorner.x;
                if (globalCorner.z > maxZ) maxZ = globalCorner.z;
            }

            // With no stored previous position the delta is zero, so no lookahead chunk is added
            // on the first tick.
            double prevX = context.data.contains("PrevGlobalX") ? context.data.getDouble("PrevGlobalX") : globalPosVec.x;
            double prevZ = context.data.contains("PrevGlobalZ") ? context.data.getDouble("PrevGlobalZ") : globalPosVec.z;
            double deltaX = globalPosVec.x - prevX;
            double deltaZ = globalPosVec.z - prevZ;

            context.data.putDouble("PrevGlobalX", globalPosVec.x);
            context.data.putDouble("PrevGlobalZ", globalPosVec.z);

            double margin = 2.0;
            // Shifting right by 4 turns block coordinates into chunk coordinates, and floor keeps
            // negatives correct. For example, minX 33.5 gives floor(31.5) = 31, chunk 1; minX -0.5
            // gives -3 >> 4 = -1.
            int chunkMinX = Mth.floor(minX - margin) >> 4;
            int chunkMinZ = Mth.floor(minZ - margin) >> 4;
            int chunkMaxX = Mth.floor(maxX + margin) >> 4;
            int chunkMaxZ = Mth.floor(maxZ + margin) >> 4;

            // Extend the area by one chunk in the direction of travel
            double movementThreshold = 0.01;
            // Movement of 0.01 blocks per tick or less on an axis adds no chunk on that axis.
            if (deltaX > movementThreshold) {
                chunkMaxX += 1;
            } else if (deltaX < -movementThreshold) {
                chunkMinX -= 1;
            }

            if (deltaZ > movementThreshold) {
                chunkMaxZ += 1;
            } else if (deltaZ < -movementThreshold) {
                chunkMinZ -= 1;
            }

            // Both ranges are inclusive. For example, chunk x 0..2 and z 0..1 give six chunks.
            for (int x = chunkMinX; x <= chunkMaxX; x++) {
                for (int z = chunkMinZ; z <= chunkMaxZ; z++) {
                    requiredChunks.add(new ChunkPos(x, z));
                }
            }

            // The full required set is sent every tick, computed from the current box and
            // direction of travel.
            didChange |= manager.updateExtraChunks(serverLevel.getServer(), radarId, requiredChunks, false);
        }

        // At most one sync per tick, and only when the center or the chunks changed.
        if (didChange) {
            manager.syncToAllViewers(serverLevel.getServer());
        }
    }

    /**
     * Returns all eight corners of the contraption entity's box, so the global min/max covers any
     * transform toGlobalPos applies.
     */
    private static @NotNull Vec3[] getCorners(MovementContext context) {
        AABB bb = context.contraption.entity.getBoundingBox();
        return new Vec3[]{
            new Vec3(bb.minX, bb.minY, bb.minZ),
            new Vec3(bb.minX, bb.minY, bb.maxZ),
            new Vec3(bb.minX, bb.maxY, bb.minZ),
            new Vec3(bb.minX, bb.maxY, bb.maxZ),
            new Vec3(bb.maxX, bb.minY, bb.minZ),
            new Vec3(bb.maxX, bb.minY, bb.maxZ),
            new Vec3(bb.maxX, bb.maxY, bb.minZ),
            new Vec3(bb.maxX, bb.maxY, bb.maxZ)
        };
    }

    @Override
    public void stopMoving(MovementContext context) {
        // Radars without an id were never registered, so there is nothing to clean up.
        if (context.blockEntityData == null || !context.blockEntityData.hasUUID("RadarId")) return;
        UUID radarId = context.blockEntityData.getUUID("RadarId");

        if (context.world.isClientSide) {
            // The client only drops its cached state; the next tick reseeds it from NBT.
            ClientProxy.MOVING_RADARS.remove(radarId);
            return;
        }

        if (!context.data.getBoolean("RadarRegistered")) return;

        ServerLevel serverLevel = (ServerLevel) context.world;
        RadarManager manager = RadarManager.get(serverLevel);

        // The manager's final settings and owner are written back so the NBT carries them when the
        // contraption stops moving.
        RadarManager.RadarData data = manager.getRadar(radarId);
        if (data != null) {
            context.blockEntityData.putInt("Radius", data.radius);
            context.blockEntityData.putBoolean("Enabled", data.active);
            context.blockEntityData.putBoolean("Suspended", data.suspended);
            context.blockEntityData.putString("RadarName", data.name);
            if (data.owner != null) context.blockEntityData.putUUID("Owner", data.owner);
        }

        // Chunk tickets stored under LoadedBBChunks are released with radarId as the ticket key.
        // The list is then removed so the tickets aren't released twice.
        if (context.data.contains("LoadedBBChunks")) {
            long[] arr = context.data.getLongArray("LoadedBBChunks");
            for (long l : arr) {
                ChunkPos target = new ChunkPos(l);
                serverLevel.getChunkSource().removeRegionTicket(RadarBlockEntity.RADAR_TICKET, target, 2, radarId, true);
            }
            context.data.remove("LoadedBBChunks");
        }

        boolean isTrain = context.data.contains("TrainId");
        // Non-train radars are removed and marked unregistered so a later tick registers them
        // fresh. Train radars stay registered and only their extra chunks are cleared.
        if (!isTrain) {
            manager.removeRadar(context.world.getServer(), radarId);
            context.data.putBoolean("RadarRegistered", false);
        } else {
            manager.updateExtraChunks(serverLevel.getServer(), radarId, new HashSet<>());
        }
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void renderInContraption(MovementContext context, VirtualRenderWorld renderWorld, ContraptionMatrices matrices, MultiBufferSource buffer) {
        ClientProxy.renderInContraption(context, matrices, buffer);
    }
}
