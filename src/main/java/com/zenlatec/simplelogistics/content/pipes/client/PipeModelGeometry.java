package com.zenlatec.simplelogistics.content.pipes.client;

import java.util.function.Function;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

/**
 * Handles the geometry baking for dynamic pipes.
 * Loads sub-models (start, middle, straight) and bakes them with correct rotations.
 */
public class PipeModelGeometry implements IUnbakedGeometry<PipeModelGeometry> {

    /**
     * Prefix for the sub-model names, e.g. "oak".
     */
    private final String material;

    public PipeModelGeometry(String material) {
        this.material = material;
    }

    @Override
    public BakedModel bake(IGeometryBakingContext context, ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelState, ItemOverrides overrides) {
        PipeDynamicModel dynamicModel = new PipeDynamicModel();

        // 1. Get Unbaked Models
        UnbakedModel start = getModel(baker, "start");
        UnbakedModel middle = getModel(baker, "middle");
        UnbakedModel side = getModel(baker, "side");
        UnbakedModel straight = getModel(baker, "straight");
        UnbakedModel out = getModel(baker, "out");
        UnbakedModel outPow = getModel(baker, "out_powered");
        UnbakedModel in = getModel(baker, "in");
        UnbakedModel inPow = getModel(baker, "in_powered");

        // 2. Bake Specialized Models

        // --- STRAIGHT MODELS (Axis) ---
        // Straight model base orientation is assumed to be along the Z Axis.

        // Bake Straight Z (Default)
        dynamicModel.straightModels[Direction.Axis.Z.ordinal()] = straight.bake(baker, spriteGetter, BlockModelRotation.by(0, 0));

        // Bake Straight X (Rotate Y 90)
        dynamicModel.straightModels[Direction.Axis.X.ordinal()] = straight.bake(baker, spriteGetter, BlockModelRotation.by(0, 90));

        // Bake Straight Y (Rotate X 90)
        dynamicModel.straightModels[Direction.Axis.Y.ordinal()] = straight.bake(baker, spriteGetter, BlockModelRotation.by(90, 0));


        // --- DIRECTIONAL MODELS ---
        // One rotated variant per direction for each part.
        bakeDirectional(dynamicModel.startModels, start, baker, spriteGetter);
        // The "middle" model is baked twice: rotated per direction as caps, and unrotated as
        // baseCenter below.
        bakeDirectional(dynamicModel.capModels, middle, baker, spriteGetter);
        bakeDirectional(dynamicModel.armModels, side, baker, spriteGetter);
        bakeDirectional(dynamicModel.extractModels, out, baker, spriteGetter);
        bakeDirectional(dynamicModel.extractPowModels, outPow, baker, spriteGetter);
        bakeDirectional(dynamicModel.insertModels, in, baker, spriteGetter);
        bakeDirectional(dynamicModel.insertPowModels, inPow, baker, spriteGetter);

        // Unrotated "middle" model used as the center piece.
        dynamicModel.baseCenter = middle.bake(baker, spriteGetter, BlockModelRotation.X0_Y0);

        return dynamicModel;
    }

    private UnbakedModel getModel(ModelBaker baker, String part) {
        // For example, material "oak" with part "start" resolves to
        // simplelogistics:block/oak_pipe_start.
        ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/" + material + "_pipe_" + part);
        return baker.getModel(loc);
    }

    /**
     * Assumes the unrotated model points north. Slots are indexed by get3DDataValue (0 to 5), so
     * targetArray needs at least six entries.
     */
    private void bakeDirectional(BakedModel[] targetArray, UnbakedModel unbaked, ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter) {
        // North (No rotation)
        targetArray[Direction.NORTH.get3DDataValue()] = unbaked.bake(baker, spriteGetter, BlockModelRotation.by(0, 0));

        // South (Rotate 180)
        targetArray[Direction.SOUTH.get3DDataValue()] = unbaked.bake(baker, spriteGetter, BlockModelRotation.by(0, 180));

        // East (Rotate 90)
        targetArray[Direction.EAST.get3DDataValue()] = unbaked.bake(baker, spriteGetter, BlockModelRotation.by(0, 90));

        // West (Rotate 270)
        targetArray[Direction.WEST.get3DDataValue()] = unbaked.bake(baker, spriteGetter, BlockModelRotation.by(0, 270));

        // Up (Rotate X 270 -> -90)
        targetArray[Direction.UP.get3DDataValue()] = unbaked.bake(baker, spriteGetter, BlockModelRotation.by(270, 0));

        // Down (Rotate X 90)
        targetArray[Direction.DOWN.get3DDataValue()] = unbaked.bake(baker, spriteGetter, BlockModelRotation.by(90, 0));
    }
}
