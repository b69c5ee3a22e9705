/*
 * Shows a client-side preview for the pipe wrench: each client tick computes preview state into
 * static fields, and each frame's render pass reads those fields and draws outlines. The tick
 * handler picks the wrench from the main hand, or else the off hand, and opens the mode screen
 * while left Alt is held. In PLACE mode it pathfinds between the blocks in front of the stored
 * start face and the hovered face, and caches the path and its PathState. In DELETE mode it tracks
 * the hovered block and its distance from the start. The renderer draws every box relative to the
 * start block, and marks inventory endpoints with arrows; it learns whether a block is an
 * inventory from a capability or from a cache that updateInventoryCache fills from server replies.
 */
package com.zenlatec.simplelogistics.content.pipewrench.client;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.content.compat.sable.SableCompatUtil;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.content.pipewrench.PipePathfinder;
import com.zenlatec.simplelogistics.content.pipewrench.PipeWrenchItem;
import com.zenlatec.simplelogistics.content.pipewrench.RequestInventoryCheckPayload;
import com.zenlatec.simplelogistics.content.pipewrench.WrenchMode;
import com.zenlatec.simplelogistics.core.registry.ModDataComponents;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

// Handles the visual preview of pipe placement and removal in the world.
@EventBusSubscriber(modid = "simplelogistics", value = Dist.CLIENT)
public class WrenchPreviewHandler {

    /**
     * The PLACE render draws green for VALID and red for any other state except NONE; TOO_FAR and
     * NO_PATH leave no drawable path, so in that mode only NOT_ENOUGH_PIPES appears red.
     */
    public enum PathState {
        NONE, VALID, TOO_FAR, NO_PATH, NOT_ENOUGH_PIPES
    }

    /**
     * Evaluated once when the class loads; it gates every call into SableCompatUtil.
     */
    private static final boolean IS_SABLE_LOADED = ModList.get().isLoaded("sable");
    /**
     * In PLACE mode this is the block in front of the hovered face (the end pipe position); in
     * DELETE mode it is the hovered block, or the point eight blocks along the view.
     */
    private static BlockPos lastHoveredPos = null;
    /**
     * Together with lastTargetFace, it detects face-only changes, and the renderer uses both to
     * place the end extension.
     */
    private static BlockPos lastTargetPos = null;
    private static Direction lastTargetFace = null;
    /**
     * Null when no path was computed or the target is too far; findPath may also leave it empty.
     */
    private static List<BlockPos> cachedClientPath = null;
    private static PathState currentPathState = PathState.NONE;

    // Tracker for server-side inventory detection
    private static final Map<BlockPos, Boolean> inventoryCache = new HashMap<>();
    /**
     * The one position with an outstanding inventory request; it stops the same position from
     * being requested every frame.
     */
    private static BlockPos pendingCheckPos = null;

    // Custom Render Types for thicker lines
    public static class ModRenderTypes extends RenderType {
        /**
         * Only forwards to super; subclassing RenderType lets THICK_LINES use the inherited state
         * shard constants by their short names.
         */
        public ModRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
        }
        public static final RenderType THICK_LINES = create("sl_thick_lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES,
                256, false, false, RenderType.CompositeState.builder()
                        .setShaderState(RENDERTYPE_LINES_SHADER)
                        .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.of(4.0)))
                        .setLayeringState(VIEW_OFFSET_Z_LAYERING)
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setOutputState(ITEM_ENTITY_TARGET)
                        .setWriteMaskState(COLOR_DEPTH_WRITE)
                        .setCullState(NO_CULL)
                        .createCompositeState(false));
    }

    /**
     * Storing a reply clears pendingCheckPos when it matches, so the next unknown position can be
     * requested. Once the map exceeds 100 entries it is emptied all at once, including the entry
     * just added, and later lookups request again.
     */
    public static void updateInventoryCache(BlockPos pos, boolean hasInventory) {
        inventoryCache.put(pos, hasInventory);
        if (pos.equals(pendingCheckPos)) pendingCheckPos = null;
        if (inventoryCache.size() > 100) inventoryCache.clear();
    }

    /**
     * A capability on the client level answers true at once; otherwise a cached server answer is
     * used. When neither exists, one request is sent and false is returned until a reply lands in
     * the cache. The guard stops repeats only while the same position is asked consecutively.
     */
    private static boolean isInventoryClientSide(Level level, BlockPos pos, Direction face) {
        if (level.getCapability(Capabilities.ItemHandler.BLOCK, pos, face) != null) return true;
        if (inventoryCache.containsKey(pos)) return inventoryCache.get(pos);
        if (!pos.equals(pendingCheckPos)) {
            pendingCheckPos = pos;
            PacketDistributor.sendToServer(new RequestInventoryCheckPayload(pos, face), new CustomPacketPayload[0]);
        }
        return false;
    }

    /**
     * Runs after each client tick and is the only writer of the path and hover state that the
     * renderer reads.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        ItemStack wrench = mc.player.getMainHandItem();
        // The main hand wins whenever it holds a wrench.
        if (!(wrench.getItem() instanceof PipeWrenchItem)) wrench = mc.player.getOffhandItem();

        // Checking for no open screen keeps the mode screen from reopening while it is shown; a
        // stack without a mode component counts as SPLIT.
        if (mc.screen == null) {
            long window = mc.getWindow().getWindow();
            if (InputConstants.isKeyDown(window, InputConstants.KEY_LALT) && (wrench.getItem() instanceof PipeWrenchItem)) {
                WrenchMode currentMode = WrenchMode.fromString(wrench.getOrDefault(ModDataComponents.WRENCH_MODE.get(), WrenchMode.SPLIT.name()));
                mc.setScreen(new WrenchModeScreen(currentMode));
            }
        }

        if (wrench.getItem() instanceof PipeWrenchItem) {
            WrenchMode currentMode = WrenchMode.fromString(wrench.getOrDefault(ModDataComponents.WRENCH_MODE.get(), WrenchMode.SPLIT.name()));
            
            if (currentMode == WrenchMode.PLACE) {
                // PLACE previews need both the start position and the start face stored on the
                // stack.
                BlockPos startPos = wrench.get(ModDataComponents.WRENCH_START_POS.get());
                Direction startFace = wrench.get(ModDataComponents.WRENCH_START_FACE.get());

                if (startPos != null && startFace != null && mc.hitResult instanceof BlockHitResult hitResult) {
                    BlockPos targetPos = hitResult.getBlockPos();
                    Direction targetFace = hitResult.getDirection();
                    // Pipes go in the block next to each clicked face, e.g. clicking the top of
                    // (0,64,0) gives startPipePos (0,65,0).
                    BlockPos startPipePos = startPos.relative(startFace);
                    BlockPos endPipePos = targetPos.relative(targetFace);

                    // Different targets can share an end pipe position, e.g. the east face of
                    // (0,64,0) and the west face of (2,64,0) both give (1,64,0); then only the
                    // target fields update and the path is kept.
                    boolean posChanged = !endPipePos.equals(lastHoveredPos);
                    boolean targetChanged = !targetPos.equals(lastTargetPos) || targetFace != lastTargetFace;

                    if (posChanged || targetChanged) {
                        lastHoveredPos = endPipePos; lastTargetPos = targetPos; lastTargetFace = targetFace;
                        // A null cache forces a search even when only the face changed, so states
                        // that stored no path are rechecked on any target change.
                        if (posChanged || cachedClientPath == null) {
                            // Cheap Manhattan pre-check, e.g. (0,65,0) to (10,65,5) is 15; with a
                            // limit of 12 that is TOO_FAR and no search runs.
                            int dist = startPipePos.distManhattan(endPipePos);
                            if (dist > ModConfig.WRENCH_MAX_PLACE_DISTANCE.get()) { 
                                currentPathState = PathState.TOO_FAR; 
                                cachedClientPath = null; 
                            } else {
                                // A null or empty result both end as NO_PATH.
                                cachedClientPath = PipePathfinder.findPath(mc.level, startPipePos, endPipePos, ModConfig.WRENCH_MAX_PLACE_DISTANCE.get());
                                if (cachedClientPath != null && !cachedClientPath.isEmpty()) {
                                    int neededPipes = 0;
                                    // Blocks that are already pipes need no new pipe, so a 7-block
                                    // path through 2 existing pipes needs 5.
                                    for (BlockPos p : cachedClientPath) if (!(mc.level.getBlockState(p).getBlock() instanceof PipeBlock)) neededPipes++;
                                    // Counted only when the path is recomputed, so a change in the
                                    // player's pipe count leaves the state unchanged until the end
                                    // position moves.
                                    int availablePipes = PipeWrenchItem.countPipes(mc.player);
                                    if (availablePipes >= neededPipes) currentPathState = PathState.VALID;
                                    else currentPathState = PathState.NOT_ENOUGH_PIPES;
                                } else {
                                    currentPathState = PathState.NO_PATH;
                                }
                            }
                        }
                    }
                } else { 
                    // Clearing lastTargetPos makes the next block hit count as changed, and the
                    // null path then forces a search even if lastHoveredPos still matches.
                    cachedClientPath = null; currentPathState = PathState.NONE; lastTargetPos = null; lastTargetFace = null; 
                }
            } else if (currentMode == WrenchMode.DELETE) {
                // DELETE uses only the start position; the selection is the box from it to the
                // hovered block.
                BlockPos startPos = wrench.get(ModDataComponents.WRENCH_START_POS.get());
                if (startPos != null) {
                    HitResult result = mc.hitResult;
                    if (result != null && result.getType() == HitResult.Type.BLOCK && result instanceof BlockHitResult blockHit) {
                        lastHoveredPos = blockHit.getBlockPos();
                    } else {
                        // On a miss, the point eight blocks along the view is used, e.g. eye
                        // (0.5,65.6,0.5) looking along +X gives (8.5,65.6,0.5), which is block
                        // (8,65,0).
                        Vec3 eye = mc.player.getEyePosition();
                        Vec3 lookVec = mc.player.getViewVector(1.0f);
                        Vec3 endPos = eye.add(lookVec.scale(8.0));
                        lastHoveredPos = BlockPos.containing(endPos);
                    }
                    
                    // The renderer repeats this distance test itself and draws nothing when it
                    // fails.
                    int dist = startPos.distManhattan(lastHoveredPos);
                    if (dist > ModConfig.WRENCH_MAX_DELETE_DISTANCE.get()) { 
                        currentPathState = PathState.TOO_FAR;
                    } else {
                        currentPathState = PathState.VALID;
                    }
                } else {
                    lastHoveredPos = null;
                    currentPathState = PathState.NONE;
                }
                // DELETE never keeps a path, so getCachedClientPath returns null in this mode.
                cachedClientPath = null;
            } else {
                // Other modes reset the preview but keep the inventory cache.
                cachedClientPath = null; lastHoveredPos = null; currentPathState = PathState.NONE;
                lastTargetPos = null; lastTargetFace = null;
            }
        } else {
            cachedClientPath = null; lastHoveredPos = null; currentPathState = PathState.NONE;
            lastTargetPos = null; lastTargetFace = null;
            // Putting the wrench away also drops the inventory cache and any pending request.
            inventoryCache.clear(); pendingCheckPos = null;
        }
    }

    /**
     * Draws after particles, using whatever the last tick computed; the wrench and mode are read
     * again, so a tick-stale state for another mode is skipped.
     */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        ItemStack wrench = mc.player.getMainHandItem();
        if (!(wrench.getItem() instanceof PipeWrenchItem)) wrench = mc.player.getOffhandItem();
        if (!(wrench.getItem() instanceof PipeWrenchItem)) return;

        WrenchMode mode = WrenchMode.fromString(wrench.getOrDefault(ModDataComponents.WRENCH_MODE.get(), WrenchMode.SPLIT.name()));
        BlockPos startPos = wrench.get(ModDataComponents.WRENCH_START_POS.get());
        // Used only for the Sable transform.
        float partialTick = mc.getTimer().getGameTimeDeltaPartialTick(true);

        if (mode == WrenchMode.PLACE) {
            if (cachedClientPath == null || cachedClientPath.isEmpty() || currentPathState == PathState.NONE) return;
            Direction startFace = wrench.get(ModDataComponents.WRENCH_START_FACE.get());
            // The end extension needs lastTargetPos and lastTargetFace, so both must be set before
            // anything is drawn.
            if (startPos == null || startFace == null || lastTargetPos == null || lastTargetFace == null) return;

            PoseStack poseStack = event.getPoseStack();
            Vec3 cameraPos = event.getCamera().getPosition();
            MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
            
            float r = currentPathState == PathState.VALID ? 0.0f : 1.0f;
            float g = currentPathState == PathState.VALID ? 1.0f : 0.0f;
            float b = 0.0f; float a = 1.0f;

            // All geometry is given relative to startPos. When Sable is loaded and
            // applySubLevelTransform reports it handled the pose, that transform is used;
            // otherwise a plain camera-relative translation to startPos is applied. The matching
            // pop is at the end of this branch.
            poseStack.pushPose();
            boolean handledSable = false;
            if (IS_SABLE_LOADED) {
                handledSable = SableCompatUtil.applySubLevelTransform(mc.level, startPos, poseStack, cameraPos, partialTick);
            }
            if (!handledSable) {
                poseStack.translate(startPos.getX() - cameraPos.x, startPos.getY() - cameraPos.y, startPos.getZ() - cameraPos.z);
            }

            VertexConsumer pathConsumer = bufferSource.getBuffer(RenderType.lines());
            // Each path block gets a half-block core box centred in it, spanning 0.25 to 0.75 on
            // each axis.
            for (BlockPos p : cachedClientPath) {
                double rx = p.getX() - startPos.getX(); double ry = p.getY() - startPos.getY(); double rz = p.getZ() - startPos.getZ();
                AABB core = new AABB(rx + 0.25, ry + 0.25, rz + 0.25, rx + 0.75, ry + 0.75, rz + 0.75);
                LevelRenderer.renderLineBox(poseStack, pathConsumer, core, r, g, b, a);
            }

            // One connector for each pair of consecutive path blocks, so a path of n blocks gets
            // n-1 connectors.
            for (int i = 0; i < cachedClientPath.size() - 1; i++) {
                AABB segment = getRelativeAabb(i, startPos);
                LevelRenderer.renderLineBox(poseStack, pathConsumer, segment, r, g, b, a);
            }

            // The first path block sits on the startFace side of startPos, so the extension points
            // back opposite that face; e.g. startFace UP gives startDir DOWN.
            Direction startDir = startFace.getOpposite();
            BlockState startState = mc.level.getBlockState(startPos);
            boolean isStartPipe = startState.getBlock() instanceof PipeBlock;
            // Pipes are tested first, so only non-pipe blocks can trigger an inventory request; a
            // start block that is neither gets no extension.
            boolean startIsInv = !isStartPipe && isInventoryClientSide(mc.level, startPos, startFace);

            if (startIsInv) {
                drawExtensionWithArrows(poseStack, bufferSource, cachedClientPath.getFirst(), startPos, startDir, r, g, b, a, true);
            } else if (isStartPipe) {
                drawRelativeExtension(poseStack, bufferSource.getBuffer(RenderType.lines()), cachedClientPath.getFirst(), startPos, startDir, r, g, b, a);
            }

            // Mirrors the start end, with isExtract false, for the hovered block.
            Direction endDir = lastTargetFace.getOpposite();
            BlockState targetState = mc.level.getBlockState(lastTargetPos);
            boolean isEndPipe = targetState.getBlock() instanceof PipeBlock;
            boolean endIsInv = !isEndPipe && isInventoryClientSide(mc.level, lastTargetPos, lastTargetFace);

            if (endIsInv) {
                drawExtensionWithArrows(poseStack, bufferSource, cachedClientPath.getLast(), startPos, endDir, r, g, b, a, false);
            } else if (isEndPipe) {
                drawRelativeExtension(poseStack, bufferSource.getBuffer(RenderType.lines()), cachedClientPath.getLast(), startPos, endDir, r, g, b, a);
            }

            poseStack.popPose();
        } else if (mode == WrenchMode.DELETE) {
            // Rechecks the distance against the current limit, since lastHoveredPos comes from the
            // last tick.
            if (startPos == null || lastHoveredPos == null) return;
            if (startPos.distManhattan(lastHoveredPos) > ModConfig.WRENCH_MAX_DELETE_DISTANCE.get()) return;

            PoseStack poseStack = event.getPoseStack();
            Vec3 cameraPos = event.getCamera().getPosition();
            MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
            VertexConsumer vertexConsumer = bufferSource.getBuffer(RenderType.lines());

            float r = 1.0f; float g = 0.0f; float b = 0.0f; float a = 1.0f;

            poseStack.pushPose();
            boolean handledSable = false;
            if (IS_SABLE_LOADED) {
                handledSable = SableCompatUtil.applySubLevelTransform(mc.level, startPos, poseStack, cameraPos, partialTick);
            }
            if (!handledSable) {
                poseStack.translate(startPos.getX() - cameraPos.x, startPos.getY() - cameraPos.y, startPos.getZ() - cameraPos.z);
            }

            // Both corner blocks are included: each axis runs from the smaller coordinate to the
            // larger plus one, relative to startPos. E.g. start (0,64,0) and hovered (2,63,-1)
            // give x 0..3, y -1..1, z -1..1.
            AABB box = new AABB(
                    Math.min(startPos.getX(), lastHoveredPos.getX()) - startPos.getX(),
                    Math.min(startPos.getY(), lastHoveredPos.getY()) - startPos.getY(),
                    Math.min(startPos.getZ(), lastHoveredPos.getZ()) - startPos.getZ(),
                    Math.max(startPos.getX(), lastHoveredPos.getX()) + 1 - startPos.getX(),
                    Math.max(startPos.getY(), lastHoveredPos.getY()) + 1 - startPos.getY(),
                    Math.max(startPos.getZ(), lastHoveredPos.getZ()) + 1 - startPos.getZ()
            );

            LevelRenderer.renderLineBox(poseStack, vertexConsumer, box, r, g, b, a);
            poseStack.popPose();
        }
    }

    /**
     * The box is the union of the core boxes of path entries i and i+1, e.g. x offsets 0 and 1
     * give 0.25..1.75, bridging the gap. It reads cachedClientPath directly, so the caller must
     * keep i+1 below its size.
     */
    private static @NotNull AABB getRelativeAabb(int i, BlockPos startPos) {
        BlockPos current = cachedClientPath.get(i);
        BlockPos next = cachedClientPath.get(i + 1);
        double rcX1 = current.getX() - startPos.getX(); double rcY1 = current.getY() - startPos.getY(); double rcZ1 = current.getZ() - startPos.getZ();
        double rcX2 = next.getX() - startPos.getX(); double rcY2 = next.getY() - startPos.getY(); double rcZ2 = next.getZ() - startPos.getZ();
        return new AABB(Math.min(rcX1, rcX2) + 0.25, Math.min(rcY1, rcY2) + 0.25, Math.min(rcZ1, rcZ2) + 0.25, Math.max(rcX1, rcX2) + 0.75, Math.max(rcY1, rcY2) + 0.75, Math.max(rcZ1, rcZ2) + 0.75);
    }

    /**
     * Stretches the core box by half a block toward dir: a negative step lowers the minimum and a
     * positive step raises the maximum. E.g. DOWN gives y from ry-0.25 to ry+0.75, crossing the
     * shared face by a quarter block.
     */
    private static void drawRelativeExtension(PoseStack poseStack, VertexConsumer vertexConsumer, BlockPos pos, BlockPos startPos, Direction dir, float r, float g, float b, float a) {
        double rx = pos.getX() - startPos.getX(); double ry = pos.getY() - startPos.getY(); double rz = pos.getZ() - startPos.getZ();
        double minX = rx + 0.25 + Math.min(0.0, dir.getStepX() * 0.5); double minY = ry + 0.25 + Math.min(0.0, dir.getStepY() * 0.5); double minZ = rz + 0.25 + Math.min(0.0, dir.getStepZ() * 0.5);
        double maxX = rx + 0.75 + Math.max(0.0, dir.getStepX() * 0.5); double maxY = ry + 0.75 + Math.max(0.0, dir.getStepY() * 0.5); double maxZ = rz + 0.75 + Math.max(0.0, dir.getStepZ() * 0.5);
        LevelRenderer.renderLineBox(poseStack, vertexConsumer, new AABB(minX, minY, minZ, maxX, maxY, maxZ), r, g, b, a);
    }

    /**
     * Draws the plain extension, then the arrow outlines with thick lines. The pose is moved to
     * the path block's centre and rotated so local +Y points along dir, which puts the outline's y
     * values of 5 to 7 sixteenths inside the extension. For extract, the narrow step lies toward
     * the pipe centre; for insert, it lies toward the inventory.
     */
    private static void drawExtensionWithArrows(PoseStack poseStack, MultiBufferSource.BufferSource bufferSource, BlockPos pos, BlockPos startPos, Direction dir, float r, float g, float b, float a, boolean isExtract) {
        VertexConsumer normalConsumer = bufferSource.getBuffer(RenderType.lines());
        drawRelativeExtension(poseStack, normalConsumer, pos, startPos, dir, r, g, b, a);

        VertexConsumer thickConsumer = bufferSource.getBuffer(ModRenderTypes.THICK_LINES);
        poseStack.pushPose();
        double rx = pos.getX() - startPos.getX() + 0.5; double ry = pos.getY() - startPos.getY() + 0.5; double rz = pos.getZ() - startPos.getZ() + 0.5;
        poseStack.translate(rx, ry, rz);
        poseStack.mulPose(dir.getRotation());
        PoseStack.Pose pose = poseStack.last();
        float px = 1.0f/16.0f;
        // Just beyond the extension's sides at ±0.25, so the outlines sit outside its box faces.
        float d = 0.251f;

        float[][] vertices;
        if (isExtract) {
            vertices = new float[][]{ {-2*px, 7*px}, {2*px, 7*px}, {2*px, 6*px}, {1*px, 6*px}, {1*px, 5*px}, {-1*px, 5*px}, {-1*px, 6*px}, {-2*px, 6*px} };
        } else {
            vertices = new float[][]{ {-2*px, 5*px}, {2*px, 5*px}, {2*px, 6*px}, {1*px, 6*px}, {1*px, 7*px}, {-1*px, 7*px}, {-1*px, 6*px}, {-2*px, 6*px} };
        }

        // The (i+1)%8 index closes each eight-point outline back to its first vertex.
        for (int i = 0; i < 8; i++) {
            float[] v1 = vertices[i];
            float[] v2 = vertices[(i + 1) % 8];
            // The same outline is drawn on the four side faces around dir. Coordinates are swapped
            // per face.
            drawLine(pose, thickConsumer, d, v1[1], v1[0], d, v2[1], v2[0], r, g, b, a, 1, 0, 0);
            drawLine(pose, thickConsumer, -d, v1[1], v1[0], -d, v2[1], v2[0], r, g, b, a, -1, 0, 0);
            drawLine(pose, thickConsumer, v1[0], v1[1], d, v2[0], v2[1], d, r, g, b, a, 0, 0, 1);
            drawLine(pose, thickConsumer, v1[0], v1[1], -d, v2[0], v2[1], -d, r, g, b, a, 0, 0, -1);
        }
        poseStack.popPose();
    }

    /**
     * Emits two vertices, which the LINES mode pairs into one segment, and sets the normal to the
     * unit direction. Consecutive outline vertices always differ, so len is never zero for these
     * calls.
     */
    private static void drawLine(PoseStack.Pose pose, VertexConsumer consumer, float x1, float y1, float z1, float x2, float y2, float z2, float r, float g, float b, float a, float nx, float ny, float nz) {
        // The lines shader reads the normal as the line direction.
        float dx = x2 - x1; float dy = y2 - y1; float dz = z2 - z1;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        consumer.addVertex(pose.pose(), x1, y1, z1).setColor(r, g, b, a).setNormal(pose, dx / len, dy / len, dz / len);
        consumer.addVertex(pose.pose(), x2, y2, z2).setColor(r, g, b, a).setNormal(pose, dx / len, dy / len, dz / len);
    }

    /**
     * Returns the tick-computed path field itself; outside PLACE mode it is null.
     */
    public static List<BlockPos> getCachedClientPath() { return cachedClientPath; }
    /**
     * Reflects the last tick; NONE whenever no wrench is held.
     */
    public static PathState getPathState() { return currentPathState; }
}
