/*
 * Builds a pipe's block model at render time from its block state and ModelData. The model
 * combines an optional cover block, hole quads on the cover's faces, and rods and inventory ports
 * picked from arrays of prebaked part models. getRenderTypes and useAmbientOcclusion follow the
 * cover's own model, adding cutoutMipped for holes and cutout for pipe parts, so getQuads is asked
 * for each layer that holds some part. getQuads passes the render type down to the cover and part
 * models, so each layer receives only its own quads. The part model fields are not assigned in
 * this class and must be set before getQuads or getParticleIcon runs.
 */
package com.zenlatec.simplelogistics.content.pipes.client;

import com.zenlatec.simplelogistics.ModClientConfig;
import com.zenlatec.simplelogistics.content.pipes.PipeConnection;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.block.model.FaceBakery;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.util.TriState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class PipeDynamicModel implements IDynamicBakedModel {

    /**
     * One FaceBakery shared by all instances; it is used only to bake the hole quads.
     */
    private static final FaceBakery FACE_BAKERY = new FaceBakery();

    // Base
    BakedModel baseCenter;

    // Connection Models
    final BakedModel[] straightModels = new BakedModel[3]; // X, Y, Z
    /**
     * The six-element arrays are indexed by Direction.get3DDataValue(), while straightModels above
     * is indexed by the ordinal of the direction's axis.
     */
    final BakedModel[] startModels = new BakedModel[6];
    final BakedModel[] capModels = new BakedModel[6];
    final BakedModel[] armModels = new BakedModel[6];

    // Inventory Connections
    final BakedModel[] extractModels = new BakedModel[6];
    /**
     * The Pow variants replace the plain port models while the block's POWERED property is true.
     */
    final BakedModel[] extractPowModels = new BakedModel[6];
    final BakedModel[] insertModels = new BakedModel[6];
    final BakedModel[] insertPowModels = new BakedModel[6];

    /**
     * A block state that lacks the HAS_COVER property still falls through to the cover data check;
     * with a cover, the cover model answers with empty model data, and otherwise DEFAULT is
     * returned.
     */
    @Override
    public TriState useAmbientOcclusion(BlockState state, ModelData data, RenderType renderType) {
        // 1. If no cover, inherit default (TriState.DEFAULT)
        if (state.hasProperty(PipeBlock.HAS_COVER) && !state.getValue(PipeBlock.HAS_COVER)) {
            return TriState.DEFAULT;
        }

        // 2. If covered, inherit from the cover block itself
        if (data.has(PipeBlockEntity.COVER_BLOCK_PROP)) {
            BlockState coverState = data.get(PipeBlockEntity.COVER_BLOCK_PROP);
            if (coverState != null) {
                BakedModel coverModel = Minecraft.getInstance().getBlockRenderer().getBlockModel(coverState);
                return coverModel.useAmbientOcclusion(coverState, ModelData.EMPTY, renderType);
            }
        }

        return TriState.DEFAULT;
    }

    /**
     * Example: an opaque cover with one hole and no inventory ports yields the cover's set plus
     * cutoutMipped but no cutout, so the pipe rods get no layer; adding an extract port also
     * brings in cutout.
     */
    @Override
    public @NotNull ChunkRenderTypeSet getRenderTypes(@NotNull BlockState state, @NotNull RandomSource rand, @NotNull ModelData data) {
        ChunkRenderTypeSet original = ChunkRenderTypeSet.of(RenderType.cutout());

        if (state.hasProperty(PipeBlock.HAS_COVER) && !state.getValue(PipeBlock.HAS_COVER)) {
            return original;
        }

        if (data.has(PipeBlockEntity.COVER_BLOCK_PROP)) {
            BlockState coverState = data.get(PipeBlockEntity.COVER_BLOCK_PROP);
            if (coverState != null) {
                BakedModel coverModel = Minecraft.getInstance().getBlockRenderer().getBlockModel(coverState);
                ChunkRenderTypeSet coverSet = coverModel.getRenderTypes(coverState, rand, ModelData.EMPTY);

                Boolean opaqueProp = data.get(PipeBlockEntity.IS_COVER_OPAQUE_PROP);
                // A missing opacity flag counts as not opaque.
                boolean isOpaque = opaqueProp != null && opaqueProp;

                boolean hasHoles = hasAnyHole(data);
                ChunkRenderTypeSet finalSet = coverSet;

                // Ensure the general cutout phase is active for ports/holes
                if (hasHoles) {
                    finalSet = ChunkRenderTypeSet.union(finalSet, ChunkRenderTypeSet.of(RenderType.cutoutMipped()));
                }

                // If opaque and no inventory connections, only the cover's render types (plus holes) are needed.
                // Otherwise, union with our base to ensure the pipe rods are renderable.
                if (isOpaque && !hasInventoryConnections(state)) {
                    return finalSet;
                }

                return ChunkRenderTypeSet.union(original, finalSet);
            }
        }

        return original;
    }

    /**
     * Quads are appended in a fixed order: cover first, then holes, then internals. A null state
     * always yields an empty list, since the cover needs HAS_COVER and the internals need a
     * PipeBlock state.
     */
    @Override
    public @NotNull List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, @NotNull RandomSource rand, @NotNull ModelData data, @Nullable RenderType renderType) {
        List<BakedQuad> quads = new ArrayList<>();

        boolean isOpaque = false;
        boolean hasCoverState = state != null && state.hasProperty(PipeBlock.HAS_COVER) && state.getValue(PipeBlock.HAS_COVER);

        // 1. Cover Rendering
        if (hasCoverState && data.has(PipeBlockEntity.COVER_BLOCK_PROP)) {
            BlockState coverState = data.get(PipeBlockEntity.COVER_BLOCK_PROP);
            if (coverState != null) {
                boolean skipCoverRender = false;

                // Only perform adjacency check if we are rendering a specific quad and have adjacent state data
                if (side != null && data.has(PipeBlockEntity.ADJACENT_STATES_PROP)) {
                    BlockState[] adjacentStates = data.get(PipeBlockEntity.ADJACENT_STATES_PROP);
                    if (adjacentStates != null) {
                        BlockState adjacentState = adjacentStates[side.get3DDataValue()];
                        if (adjacentState != null) {
                            skipCoverRender = coverState.skipRendering(adjacentState, side);
                        }
                    }
                }

                if (!skipCoverRender) {
                    BakedModel coverModel = Minecraft.getInstance().getBlockRenderer().getBlockModel(coverState);
                    // The cover model gets ModelData.EMPTY rather than the pipe's data
                    quads.addAll(coverModel.getQuads(coverState, side, rand, ModelData.EMPTY, renderType));
                }

                // isOpaque becomes true only when a cover state was found; it gates both the hole
                // quads and the skipping of internals.
                Boolean opaqueProp = data.get(PipeBlockEntity.IS_COVER_OPAQUE_PROP);
                if (opaqueProp != null && opaqueProp) {
                    isOpaque = true;
                }
            }
        }

        // 2. Holes Rendering (only on opaque covers with hole data)
        if (isOpaque && data.has(PipeBlockEntity.HOLE_FACES_PROP)) {
            boolean[] holeFaces = data.get(PipeBlockEntity.HOLE_FACES_PROP);
            // RenderType Filter: Accept if null OR cutoutMipped
            if (holeFaces != null && (renderType == null || renderType == RenderType.cutoutMipped())) {
                // The hole sprite is looked up in the block atlas on each call.
                TextureAtlasSprite holeSprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                        .apply(ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/pipe_hole"));

                for (Direction dir : Direction.values()) {
                    if (holeFaces[dir.get3DDataValue()]) {
                        // A hole quad is added when its own face is queried or when the null side
                        // is queried.
                        if (side == null || side == dir) {
                            quads.add(createHoleQuad(dir, holeSprite));
                        }
                    }
                }
            }
        }

        // 3. Internal Components (Pipe rods and arms)
        // Internals are skipped only under an opaque cover without inventory connections.
        if (!isOpaque || hasInventoryConnections(state)) {
            if (state != null && state.getBlock() instanceof PipeBlock) {
                buildPipeQuads(state, side, rand, data, renderType, quads);
            }
        }

        return quads;
    }

    /**
     * Appends the pipe body to quads. In legacy mode every face gets a cap or an arm; otherwise a
     * single start or straight model is used where it fits. Inventory port models are added in
     * both modes.
     */
    private void buildPipeQuads(BlockState state, Direction side, RandomSource rand, ModelData data, RenderType renderType, List<BakedQuad> quads) {
        boolean isLegacy = ModClientConfig.LEGACY_PIPES.get();

        // Legacy mode treats inventory connections like pipe connections and draws an arm for
        // them.
        if (isLegacy) {
            for (Direction d : Direction.values()) {
                PipeConnection conn = state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d));
                int idx = d.get3DDataValue();
                if (conn == PipeConnection.NONE) {
                    quads.addAll(capModels[idx].getQuads(state, side, rand, data, renderType));
                } else {
                    quads.addAll(armModels[idx].getQuads(state, side, rand, data, renderType));
                }
            }
        } else {
            // Optimized connectivity logic
            int pipeConns = 0;
            // Counts pipe and inventory connections and remembers the last direction of each, for
            // the start and straight shortcuts below.
            int invConns = 0;
            Direction lastPipeDir = null;
            Direction lastInvDir = null;

            for (Direction d : Direction.values()) {
                PipeConnection conn = state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d));
                if (conn == PipeConnection.PIPE) {
                    pipeConns++;
                    lastPipeDir = d;
                } else if (conn.isInventory()) {
                    invConns++;
                    lastInvDir = d;
                }
            }

            // Use 'Start' model if it's a single branch with no inventory connections, 
            // OR if its only inventory connection is opposite the single pipe (passthrough)
            boolean useStart = pipeConns == 1 && (invConns == 0 || (invConns == 1 && lastInvDir == lastPipeDir.getOpposite()));
            // With exactly two pipe connections forming an opposite pair, both lie on one axis, so
            // lastPipeDir's axis selects the right straight model.
            boolean useStraight = pipeConns == 2 && invConns == 0 && isStraight(state);

            if (useStart) {
                // Draw the main arm
                quads.addAll(startModels[lastPipeDir.get3DDataValue()].getQuads(state, side, rand, data, renderType));
                // Draw the cap on the opposite side
                Direction opposite = lastPipeDir.getOpposite();
                // The cap is drawn only on an empty opposite face; a passthrough inventory face
                // gets its port model below instead.
                if (state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(opposite)) == PipeConnection.NONE) {
                    quads.addAll(capModels[opposite.get3DDataValue()].getQuads(state, side, rand, data, renderType));
                }
            } else if (useStraight) {
                quads.addAll(straightModels[lastPipeDir.getAxis().ordinal()].getQuads(state, side, rand, data, renderType));
            } else {
                // Complex junction or multiple connections: render individual parts
                for (Direction d : Direction.values()) {
                    PipeConnection conn = state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d));
                    int idx = d.get3DDataValue();
                    if (conn == PipeConnection.NONE) {
                        quads.addAll(capModels[idx].getQuads(state, side, rand, data, renderType));
                    } else if (conn == PipeConnection.PIPE) {
                        quads.addAll(armModels[idx].getQuads(state, side, rand, data, renderType));
                    }
                }
            }
        }

        // Ports are drawn for every inventory face in all modes, in the powered or plain variant.
        boolean powered = state.getValue(PipeBlock.POWERED);
        for (Direction d : Direction.values()) {
            PipeConnection conn = state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(d));
            int idx = d.get3DDataValue();
            if (conn == PipeConnection.INVENTORY_EXTRACT) {
                quads.addAll((powered ? extractPowModels[idx] : extractModels[idx]).getQuads(state, side, rand, data, renderType));
            } else if (conn == PipeConnection.INVENTORY_INSERT) {
                quads.addAll((powered ? insertPowModels[idx] : insertModels[idx]).getQuads(state, side, rand, data, renderType));
            }
        }
    }

    /**
     * True when some opposite pair of faces both connect to pipes; other faces are not checked
     * here.
     */
    private boolean isStraight(BlockState state) {
        return (state.getValue(PipeBlock.NORTH) == PipeConnection.PIPE && state.getValue(PipeBlock.SOUTH) == PipeConnection.PIPE) ||
                (state.getValue(PipeBlock.EAST) == PipeConnection.PIPE && state.getValue(PipeBlock.WEST) == PipeConnection.PIPE) ||
                (state.getValue(PipeBlock.UP) == PipeConnection.PIPE && state.getValue(PipeBlock.DOWN) == PipeConnection.PIPE);
    }

    /**
     * False when the hole data is absent or null, or when no face is marked.
     */
    private boolean hasAnyHole(ModelData data) {
        if (data.has(PipeBlockEntity.HOLE_FACES_PROP)) {
            boolean[] holes = data.get(PipeBlockEntity.HOLE_FACES_PROP);
            if (holes != null)
                for (boolean h : holes) if (h) return true;
        }
        return false;
    }

    /**
     * Checks for insert or extract faces only, and answers false for a null or non-pipe state.
     */
    private boolean hasInventoryConnections(BlockState state) {
        if (state == null || !(state.getBlock() instanceof PipeBlock)) return false;
        for (Direction dir : Direction.values()) {
            if (state.hasProperty(PipeBlock.PROPERTY_BY_DIRECTION.get(dir))) {
                PipeConnection conn = state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir));
                if (conn == PipeConnection.INVENTORY_INSERT || conn == PipeConnection.INVENTORY_EXTRACT)
                    return true;
            }
        }
        return false;
    }

    /**
     * Coordinates are in sixteenths of a block: the hole covers the centre square from 4 to 12 on
     * the face. It sits 0.005 outside the block boundary so it draws over the cover face. Example:
     * NORTH spans z from -0.005 to 0.
     */
    private BakedQuad createHoleQuad(Direction dir, TextureAtlasSprite sprite) {
        float min = 4.0f;
        float max = 12.0f;
        float depth = 0.005f; // Epsilon

        float x1 = min, x2 = max;
        float y1 = min, y2 = max;
        float z1 = min, z2 = max;

        switch (dir) {
            case NORTH -> {
                z1 = -depth;
                z2 = 0;
            }
            case SOUTH -> {
                z1 = 16;
                z2 = 16 + depth;
            }
            case WEST -> {
                x1 = -depth;
                x2 = 0;
            }
            case EAST -> {
                x1 = 16;
                x2 = 16 + depth;
            }
            case DOWN -> {
                y1 = -depth;
                y2 = 0;
            }
            case UP -> {
                y1 = 16;
                y2 = 16 + depth;
            }
        }

        Vector3f from = new Vector3f(x1, y1, z1);
        Vector3f to = new Vector3f(x2, y2, z2);

        // UV mapping 0-16
        BlockFaceUV uv = new BlockFaceUV(new float[]{0, 0, 16, 16}, 0);
        // A tint index of -1 means the quad is never tinted.
        BlockElementFace face = new BlockElementFace(dir, -1, "", uv);

        // Baked with no model rotation, no element rotation, and with shading on.
        return FACE_BAKERY.bakeQuad(from, to, face, sprite, dir, BlockModelRotation.X0_Y0, null, true);
    }

    /**
     * The particle icon follows the cover when there is one, otherwise the base centre part.
     */
    @Override
    public @NotNull TextureAtlasSprite getParticleIcon(@NotNull ModelData data) {
        if (data.has(PipeBlockEntity.COVER_BLOCK_PROP)) {
            BlockState coverState = data.get(PipeBlockEntity.COVER_BLOCK_PROP);
            if (coverState != null) {
                BakedModel coverModel = Minecraft.getInstance().getBlockRenderer().getBlockModel(coverState);
                // The cover model gets ModelData.EMPTY rather than the pipe's data
                return coverModel.getParticleIcon(ModelData.EMPTY);
            }
        }
        return baseCenter.getParticleIcon(data);
    }

    /**
     * Without model data the base centre part's icon is always used.
     */
    @Override
    public @NotNull TextureAtlasSprite getParticleIcon() {
        return baseCenter.getParticleIcon();
    }

    /**
     * Fixed answers for callers that supply no state or model data.
     */
    public boolean useAmbientOcclusion() {
        return true;
    }

    public boolean isGui3d() {
        return true;
    }

    @Override
    public boolean usesBlockLight() {
        return true;
    }

    /**
     * False keeps item rendering on these baked quads instead of a custom renderer.
     */
    public boolean isCustomRenderer() {
        return false;
    }

    public @NotNull ItemOverrides getOverrides() {
        return ItemOverrides.EMPTY;
    }
}
