/*
 * Wraps a pipe's baked model so that a pipe carrying a cover block draws the cover's quads. When
 * the cover is opaque, the tube is hidden unless some side connects to an inventory, and small
 * hole quads are added on the marked faces. The cover state, opacity flag, hole faces and
 * neighbour states arrive as ModelData properties set by PipeBlockEntity, and the HAS_COVER
 * block-state property gates cover handling. getRenderTypes must advertise every layer that
 * getQuads emits, so both methods repeat the same opacity, hole and inventory-connection tests.
 * Ambient occlusion and the particle sprite come from the cover model when one is present.
 */
package com.zenlatec.simplelogistics.content.pipes.client;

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
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.util.TriState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class PipeBakedModel extends BakedModelWrapper<BakedModel> {

    /**
     * One FaceBakery is shared by every instance and is used only by createHoleQuad to build hole
     * quads.
     */
    private static final FaceBakery FACE_BAKERY = new FaceBakery();

    public PipeBakedModel(BakedModel defaultModel) {
        super(defaultModel);
    }

    @Override
    public TriState useAmbientOcclusion(net.minecraft.world.level.block.state.BlockState state,
            ModelData data, RenderType renderType) {
        // A state that says it has no cover ignores any cover data still in ModelData and keeps
        // the tube's own setting. A state without the property falls through to the data check.
        if (state.hasProperty(PipeBlock.HAS_COVER) && !state.getValue(PipeBlock.HAS_COVER)) {
            return super.useAmbientOcclusion(state, data, renderType);
        }
        if (data.has(PipeBlockEntity.COVER_BLOCK_PROP)) {
            net.minecraft.world.level.block.state.BlockState coverState = data
                    .get(PipeBlockEntity.COVER_BLOCK_PROP);
            if (coverState != null) {
                BakedModel coverModel = Minecraft.getInstance().getBlockRenderer()
                        .getBlockModel(coverState);
                // The cover model is asked with ModelData.EMPTY, so the covering block's own
                // ambient-occlusion choice decides for the whole pipe.
                return coverModel.useAmbientOcclusion(coverState, ModelData.EMPTY, renderType);
            }
        }
        return super.useAmbientOcclusion(state, data, renderType);
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(@NotNull net.minecraft.world.level.block.state.BlockState state,
            @NotNull RandomSource rand, @NotNull ModelData data) {
        // The tube's layers are fetched first so that each early return can hand them back
        // unchanged.
        ChunkRenderTypeSet original = super.getRenderTypes(state, rand, data);
        if (state.hasProperty(PipeBlock.HAS_COVER) && !state.getValue(PipeBlock.HAS_COVER)) {
            return original;
        }
        if (data.has(PipeBlockEntity.COVER_BLOCK_PROP)) {
            net.minecraft.world.level.block.state.BlockState coverState = data
                    .get(PipeBlockEntity.COVER_BLOCK_PROP);
            if (coverState != null) {
                BakedModel coverModel = Minecraft.getInstance().getBlockRenderer()
                        .getBlockModel(coverState);
                ChunkRenderTypeSet coverSet = coverModel.getRenderTypes(coverState, rand,
                        ModelData.EMPTY);
                Boolean opaqueProp = data.get(PipeBlockEntity.IS_COVER_OPAQUE_PROP);
                boolean isOpaque = opaqueProp != null && opaqueProp;
                boolean hasHoles = false;
                // Holes are counted only for opaque covers, because getQuads emits hole quads only
                // when the cover is opaque.
                if (isOpaque && data.has(PipeBlockEntity.HOLE_FACES_PROP)) {
                    boolean[] holes = data.get(PipeBlockEntity.HOLE_FACES_PROP);
                    if (holes != null) {
                        for (boolean h : holes)
                            if (h) { hasHoles = true; break; }
                    }
                }
                ChunkRenderTypeSet finalSet = coverSet;
                // Hole quads are returned only for a null layer or cutoutMipped. Without adding
                // that layer here, the chunk renderer would never request them.
                if (hasHoles) {
                    finalSet = ChunkRenderTypeSet.union(coverSet,
                            ChunkRenderTypeSet.of(net.minecraft.client.renderer.RenderType.cutoutMipped()));
                }
                boolean hasInvConn = false;
                // This is the same inventory-connection scan as in getQuads, and both must agree.
                // States of other blocks skip it and count as having no inventory side.
                if (state.getBlock() instanceof PipeBlock) {
                    for (Direction dir : Direction.values()) {
                        if (state.hasProperty(PipeBlock.PROPERTY_BY_DIRECTION.get(dir))) {
                            PipeConnection conn = state
                                    .getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir));
                            if (conn == PipeConnection.INVENTORY_INSERT
                                    || conn == PipeConnection.INVENTORY_EXTRACT) {
                                hasInvConn = true;
                                break;
                            }
                        }
                    }
                }
                // An opaque cover with no inventory side hides the tube, so only the cover and
                // hole layers are needed. For example, an opaque cover with holes and one INSERT
                // side returns the tube layers united with the cover layers and cutoutMipped.
                if (isOpaque && !hasInvConn) {
                    return finalSet;
                }
                return ChunkRenderTypeSet.union(original, finalSet);
            }
        }
        return original;
    }

    @Override
    @NotNull
    public List<BakedQuad> getQuads(@Nullable net.minecraft.world.level.block.state.BlockState state,
            @Nullable Direction side, @NotNull RandomSource rand, @NotNull ModelData data,
            @Nullable RenderType renderType) {
        // A fresh list gathers cover, tube and hole quads for this one call.
        List<BakedQuad> quads = new ArrayList<>();
        boolean isOpaque = false;

        // 0. If there's no cover state, always render pipe tube quads (and skip custom cover).
        boolean hasCoverState = state != null && state.hasProperty(PipeBlock.HAS_COVER)
                && state.getValue(PipeBlock.HAS_COVER);

        // 1. Custom Cover Block
        if (hasCoverState && data.has(PipeBlockEntity.COVER_BLOCK_PROP)) {
            net.minecraft.world.level.block.state.BlockState coverState = data
                    .get(PipeBlockEntity.COVER_BLOCK_PROP);
            if (coverState != null) {
                boolean skipCoverRender = false;
                // A null side asks for unculled quads, so only sided quads are tested against the
                // neighbour. The array is indexed by get3DDataValue, 0 to 5, in the same order
                // used for hole faces.
                if (side != null && data.has(PipeBlockEntity.ADJACENT_STATES_PROP)) {
                    net.minecraft.world.level.block.state.BlockState[] adjacentStates = data
                            .get(PipeBlockEntity.ADJACENT_STATES_PROP);
                    if (adjacentStates != null) {
                        net.minecraft.world.level.block.state.BlockState adjacentState = adjacentStates[side
                                .get3DDataValue()];
                        if (adjacentState != null) {
                            // The cover's own skipRendering rule decides, so a face shared with a
                            // neighbour that hides it is dropped.
                            skipCoverRender = coverState.skipRendering(adjacentState, side);
                        }
                    }
                }

                BakedModel coverModel = Minecraft.getInstance().getBlockRenderer()
                        .getBlockModel(coverState);
                // A null renderType means all layers at once. Otherwise the cover quads are added
                // only in layers the cover model uses, so they are not emitted once per layer.
                if (!skipCoverRender && (renderType == null || coverModel
                        .getRenderTypes(coverState, rand, ModelData.EMPTY).contains(renderType))) {
                    quads.addAll(coverModel.getQuads(coverState, side, rand, ModelData.EMPTY,
                            renderType));
                }
                // Opacity is read only when a cover state exists. Without one, isOpaque stays
                // false and the tube is always drawn.
                Boolean opaqueProp = data.get(PipeBlockEntity.IS_COVER_OPAQUE_PROP);
                if (opaqueProp != null && opaqueProp) {
                    isOpaque = true;
                }
            }
        }

        // 2. Default Pipe Model (Tube)
        // If opaque, we suppress the tube UNLESS we have inventory connections
        // To handle this, we need to check if any direction is INSERT or EXTRACT
        boolean hasInvConn = false;
        // A null state or another block leaves hasInvConn false.
        if (state != null && state.getBlock() instanceof PipeBlock) {
            for (Direction dir : Direction.values()) {
                if (state.hasProperty(PipeBlock.PROPERTY_BY_DIRECTION.get(dir))) {
                    PipeConnection conn = state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir));
                    if (conn == PipeConnection.INVENTORY_INSERT
                            || conn == PipeConnection.INVENTORY_EXTRACT) {
                        hasInvConn = true;
                        break;
                    }
                }
            }
        }

        // The tube is drawn when the cover is not opaque, or when an inventory side must stay
        // visible through it. It is drawn only in the tube model's own layers, and a null state
        // skips that layer filter.
        if ((!isOpaque || hasInvConn) && (renderType == null || state == null
                || super.getRenderTypes(state, rand, data).contains(renderType))) {
            quads.addAll(super.getQuads(state, side, rand, data, renderType));
        }

        // 3. Hole Faces
        if (isOpaque && data.has(PipeBlockEntity.HOLE_FACES_PROP)) {
            boolean[] holeFaces = data.get(PipeBlockEntity.HOLE_FACES_PROP);
            // Hole quads go only into the cutoutMipped layer or a null-layer request, matching
            // what getRenderTypes advertises. The sprite is looked up from the block atlas on each
            // call.
            if (holeFaces != null && (renderType == null || renderType == RenderType.cutoutMipped())) {
                TextureAtlasSprite holeSprite = Minecraft.getInstance()
                        .getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                        .apply(ResourceLocation.fromNamespaceAndPath("simplelogistics",
                                "block/pipe_hole"));

                for (Direction dir : Direction.values()) {
                    if (holeFaces[dir.get3DDataValue()]) {
                        // A face's hole quad is returned when that face is requested or when the
                        // unculled (null) side is requested.
                        if (side == null || side == dir) {
                            quads.add(createHoleQuad(dir, holeSprite));
                        }
                    }
                }
            }
        }

        return quads;
    }

    private BakedQuad createHoleQuad(Direction dir, TextureAtlasSprite sprite) {
        // Pushed slightly outside the block face to avoid Z-fighting with the cover quad
        float min = 4f;
        float max = 12f;
        float depth = 0.005f; // Tiny outward offset

        float x1 = min, x2 = max;
        float y1 = min, y2 = max;
        float z1 = min, z2 = max;

        // Only the axis normal to dir is moved to a sliver just outside the block. For NORTH this
        // gives from (4, 4, -0.005) to (12, 12, 0), and for EAST from (16, 4, 4) to (16.005, 12,
        // 12).
        switch (dir) {
            case NORTH -> { z1 = -depth; z2 = 0; }
            case SOUTH -> { z1 = 16f; z2 = 16f + depth; }
            case WEST  -> { x1 = -depth; x2 = 0; }
            case EAST  -> { x1 = 16f; x2 = 16f + depth; }
            case DOWN  -> { y1 = -depth; y2 = 0; }
            case UP    -> { y1 = 16f; y2 = 16f + depth; }
        }

        Vector3f from = new Vector3f(x1, y1, z1);
        Vector3f to = new Vector3f(x2, y2, z2);

        // A full 0 to 16 UV range with rotation 0 stretches the whole sprite over the 8 by 8
        // square.
        BlockFaceUV uv = new BlockFaceUV(new float[]{0, 0, 16, 16}, 0);
        // Tint index -1 means the quad is not tinted. The texture name is unused because the
        // sprite is passed to bakeQuad directly.
        BlockElementFace face = new BlockElementFace(dir, -1, "", uv);

        // The quad is baked with no model rotation, no element rotation and shading on, and it
        // faces dir.
        return FACE_BAKERY.bakeQuad(from, to, face, sprite, dir, BlockModelRotation.X0_Y0, null, true);
    }

    @Override
    @NotNull
    public TextureAtlasSprite getParticleIcon(@NotNull ModelData data) {
        // Unlike the other overrides, this one checks only ModelData and not HAS_COVER, so any
        // cover state present in the data supplies the particle sprite.
        if (data.has(PipeBlockEntity.COVER_BLOCK_PROP)) {
            net.minecraft.world.level.block.state.BlockState coverState = data
                    .get(PipeBlockEntity.COVER_BLOCK_PROP);
            if (coverState != null) {
                BakedModel coverModel = Minecraft.getInstance().getBlockRenderer()
                        .getBlockModel(coverState);
                return coverModel.getParticleIcon(ModelData.EMPTY);
            }
        }
        return super.getParticleIcon(data);
    }

}
