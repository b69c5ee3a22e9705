/*
 * Client model for surface ore blocks that draws a base block underneath a layer of pebble
 * geometry. getQuads picks what to emit by render type. The cutout pass copies the quads of the
 * base block named by the BASE_TYPE state property, or white concrete when there is none. Pebble
 * quads come from a standalone model chosen by DENSITY and are turned by a multiple of 90 degrees
 * derived from the block position in the model data. Without Sodium or Embeddium they go in the
 * cutout-mipped pass; with either one loaded they join the cutout pass, and getRenderTypes then
 * offers cutout only.
 */
package com.zenlatec.simplelogistics.content.mining.surfaceore.client;

import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBaseType;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlock;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SurfaceOreBakedModel extends BakedModelWrapper<BakedModel> {

    /**
     * Read once when the class loads. It decides which pass carries the pebbles, which render
     * types are reported and which rotation routine is used.
     */
    private static final boolean IS_SODIUM_LOADED = ModList.get().isLoaded("sodium") || ModList.get().isLoaded("embeddium");

    public SurfaceOreBakedModel(BakedModel defaultModel) {
        super(defaultModel);
    }

    @Override
    public net.neoforged.neoforge.common.util.TriState useAmbientOcclusion(net.minecraft.world.level.block.state.BlockState state, net.neoforged.neoforge.client.model.data.ModelData data, @Nullable net.minecraft.client.renderer.RenderType renderType) {
        // In the vanilla layout the cutout-mipped pass holds only pebble quads, so ambient
        // occlusion is turned off there. Every other pass follows the base block's model.
        if (!IS_SODIUM_LOADED && renderType == net.minecraft.client.renderer.RenderType.cutoutMipped()) {
            return net.neoforged.neoforge.common.util.TriState.FALSE;
        }
        BlockState baseState = null;
        if (state.hasProperty(SurfaceOreBlock.BASE_TYPE)) {
            baseState = state.getValue(SurfaceOreBlock.BASE_TYPE).getDefaultState();
        }
        if (baseState != null) {
            BakedModel baseModel = Minecraft.getInstance().getBlockRenderer().getBlockModel(baseState);
            return baseModel.useAmbientOcclusion(baseState, data, renderType);
        }
        // Reached only when the state has no BASE_TYPE property, which leaves the choice to the
        // renderer's default.
        return net.neoforged.neoforge.common.util.TriState.DEFAULT;
    }

    @Override
    public net.neoforged.neoforge.client.ChunkRenderTypeSet getRenderTypes(@NotNull net.minecraft.world.level.block.state.BlockState state, @NotNull net.minecraft.util.RandomSource rand, @NotNull net.neoforged.neoforge.client.model.data.ModelData data) {
        // With Sodium the pebbles are merged into the cutout quads (see getQuads), so a second
        // layer would only repeat them.
        if (IS_SODIUM_LOADED) {
            return net.neoforged.neoforge.client.ChunkRenderTypeSet.of(net.minecraft.client.renderer.RenderType.cutout());
        }
        return net.neoforged.neoforge.client.ChunkRenderTypeSet.of(net.minecraft.client.renderer.RenderType.cutout(), net.minecraft.client.renderer.RenderType.cutoutMipped());
    }

    @NotNull
    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, @NotNull RandomSource rand, @NotNull net.neoforged.neoforge.client.model.data.ModelData data, @Nullable net.minecraft.client.renderer.RenderType renderType) {
        List<BakedQuad> quads = new ArrayList<>();

        // A null render type asks for every layer at once. It gets white concrete in place of the
        // base, plus pebbles: added here when Sodium is present, otherwise by the check further
        // down.
        if (renderType == null) {
            BlockState fallbackState = Blocks.WHITE_CONCRETE.defaultBlockState();
            BakedModel fallbackModel = Minecraft.getInstance().getBlockRenderer().getBlockModel(fallbackState);
            
            for (net.minecraft.client.renderer.RenderType rt : fallbackModel.getRenderTypes(fallbackState, rand, net.neoforged.neoforge.client.model.data.ModelData.EMPTY)) {
                for (BakedQuad quad : fallbackModel.getQuads(fallbackState, side, rand, net.neoforged.neoforge.client.model.data.ModelData.EMPTY, rt)) {
                    // Each concrete quad is copied with tint index 1 in place of its own, keeping
                    // its vertices, face, sprite and shading.
                    quads.add(new BakedQuad(
                        quad.getVertices(),
                        1, 
                        quad.getDirection(),
                        quad.getSprite(),
                        quad.isShade()
                    ));
                }
            }
            
            if (IS_SODIUM_LOADED) {
                addPebbleQuads(quads, state, side, rand, data);
            }
        }

        else if (renderType == net.minecraft.client.renderer.RenderType.cutout()) {
            // The base block comes only from the BASE_TYPE property, and state may be null here,
            // so both are checked before reading it.
            BlockState baseState = null;
            if (state != null && state.hasProperty(SurfaceOreBlock.BASE_TYPE)) {
                baseState = state.getValue(SurfaceOreBlock.BASE_TYPE).getDefaultState();
            }

            if (baseState != null) {
                BakedModel baseModel = Minecraft.getInstance().getBlockRenderer().getBlockModel(baseState);
                for (net.minecraft.client.renderer.RenderType rt : baseModel.getRenderTypes(baseState, rand, data)) {
                    quads.addAll(baseModel.getQuads(baseState, side, rand, data, rt));
                }
            } else {
                BlockState fallbackState = Blocks.WHITE_CONCRETE.defaultBlockState();
                BakedModel fallbackModel = Minecraft.getInstance().getBlockRenderer().getBlockModel(fallbackState);
                for (net.minecraft.client.renderer.RenderType rt : fallbackModel.getRenderTypes(fallbackState, rand, net.neoforged.neoforge.client.model.data.ModelData.EMPTY)) {
                    for (BakedQuad quad : fallbackModel.getQuads(fallbackState, side, rand, net.neoforged.neoforge.client.model.data.ModelData.EMPTY, rt)) {
                        // Tint index -1 means no tint, so the fallback concrete in the cutout pass
                        // is drawn uncolored, unlike the null-type copy above.
                        quads.add(new BakedQuad(
                            quad.getVertices(),
                            -1, 
                            quad.getDirection(),
                            quad.getSprite(),
                            quad.isShade()
                        ));
                    }
                }
            }
            
            if (IS_SODIUM_LOADED) {
                addPebbleQuads(quads, state, side, rand, data);
            }
        }

        // Without Sodium, pebbles belong to the cutout-mipped pass; they are also added for a null
        // type so that a combined request still includes them.
        if (!IS_SODIUM_LOADED && (renderType == null || renderType == net.minecraft.client.renderer.RenderType.cutoutMipped())) {
            addPebbleQuads(quads, state, side, rand, data);
        }

        return quads;
    }

    private void addPebbleQuads(List<BakedQuad> quads, @Nullable net.minecraft.world.level.block.state.BlockState state, @Nullable net.minecraft.core.Direction side, @NotNull net.minecraft.util.RandomSource rand, @NotNull net.neoforged.neoforge.client.model.data.ModelData data) {
            // Density falls back to 3 (high) when the state is null or lacks the property. Any
            // value outside 1 to 3 maps to no model and therefore no pebbles.
            int density = 3;
            if (state != null && state.hasProperty(SurfaceOreBlock.DENSITY)) {
                density = state.getValue(SurfaceOreBlock.DENSITY);
            }
            
            String pebbleModelName = switch (density) {
                case 1 -> "block/ore_rocks_low";
                case 2 -> "block/ore_rocks_medium";
                case 3 -> "block/ore_rocks_high";
                default -> null;
            };
            
            if (pebbleModelName != null) {
                net.minecraft.core.BlockPos pos = data.get(SurfaceOreBlockEntity.POS);
                int angle = 0;
                if (pos != null) {
                    // Only X and Z feed the hash, so every block in one column gets the same
                    // angle. Example: x=2, z=5 gives 2*31+5=67, 67%4=3, so the angle is 270.
                    int hash = Math.abs((pos.getX() * 31 + pos.getZ()));
                    angle = (hash % 4) * 90;
                }
                
                // Looked up under the "standalone" variant. A model that was not loaded comes back
                // as the missing model, which the next check catches so nothing is drawn instead
                // of a placeholder.
                net.minecraft.client.resources.model.ModelResourceLocation pebbleModelLocation = new net.minecraft.client.resources.model.ModelResourceLocation(
                    ResourceLocation.fromNamespaceAndPath("simplelogistics", pebbleModelName), "standalone"
                );
                BakedModel pebbleModel = Minecraft.getInstance().getModelManager().getModel(pebbleModelLocation);
                
                if (pebbleModel != Minecraft.getInstance().getModelManager().getMissingModel()) {
                    if (IS_SODIUM_LOADED) {
                        // Rotation changes which face a quad lies on, so the quads requested are
                        // those that land on the asked side after turning. Example: side EAST at
                        // 90 takes three clockwise steps (SOUTH, WEST, NORTH) to NORTH, and
                        // rotateDirection turns NORTH back into EAST.
                        Direction originalSide = getInverseRotatedDirection(side, angle);
                        for (BakedQuad quad : pebbleModel.getQuads(state, originalSide, rand, net.neoforged.neoforge.client.model.data.ModelData.EMPTY, null)) {
                            int[] vertexData = rotateVertexDataSodium(quad.getVertices(), angle);
                            Direction newDirection = rotateDirection(quad.getDirection(), angle);
                            quads.add(new BakedQuad(
                                vertexData,
                                1,
                                newDirection,
                                quad.getSprite(),
                                quad.isShade()
                            ));
                        }
                    } else {
                        // The vanilla path queries the requested side without adjusting it. It
                        // then marks every quad as facing UP with shading off, whatever its real
                        // orientation.
                        for (BakedQuad quad : pebbleModel.getQuads(state, side, rand, net.neoforged.neoforge.client.model.data.ModelData.EMPTY, null)) {
                            int[] vertexData = rotateVertexDataVanilla(quad.getVertices(), angle);
                            quads.add(new BakedQuad(
                                vertexData,
                                1,
                                Direction.UP, 
                                quad.getSprite(),
                                false
                            ));
                        }
                    }
                }
            }
        }

    private Direction getInverseRotatedDirection(@Nullable Direction dir, int angle) {
        if (dir == null || dir.getAxis() == Direction.Axis.Y || angle == 0) {
            return dir;
        }
        
        Direction rotated = dir;
        // Three clockwise quarter turns equal one counter-clockwise turn, so 360 minus the angle,
        // in steps of 90, undoes rotateDirection.
        int inverseSteps = (360 - angle) / 90;
        for (int i = 0; i < inverseSteps; i++) {
            rotated = rotated.getClockWise();
        }
        return rotated;
    }

    private Direction rotateDirection(Direction dir, int angle) {
        if (dir.getAxis() == Direction.Axis.Y || angle == 0) {
            return dir;
        }
        
        Direction rotated = dir;
        int steps = angle / 90;
        for (int i = 0; i < steps; i++) {
            rotated = rotated.getClockWise();
        }
        return rotated;
    }

    /**
     * Each quad holds four vertices of length/4 ints each, with the X and Z positions stored as
     * float bits at offsets 0 and 2. These are turned about the block centre (0.5, 0.5). Example
     * at 90: (1, 0.5) shifts to (0.5, 0), rotates to (0, 0.5), and shifts back to (0.5, 1). The
     * input array is cloned, so the source model's quads stay unchanged.
     */
    private int[] rotateVertexDataSodium(int[] original, int angle) {
        if (angle == 0) return original.clone();
        
        int[] vertexData = original.clone();
        int step = vertexData.length / 4;
        
        for (int i = 0; i < 4; i++) {
            int offset = i * step;
            
            float x = Float.intBitsToFloat(vertexData[offset]) - 0.5f;
            float z = Float.intBitsToFloat(vertexData[offset + 2]) - 0.5f;
            
            float newX = x;
            float newZ = z;
            
            if (angle == 90) {
                newX = -z;
                newZ = x;
            } else if (angle == 180) {
                newX = -x;
                newZ = -z;
            } else if (angle == 270) {
                newX = z;
                newZ = -x;
            }
            
            vertexData[offset] = Float.floatToRawIntBits(newX + 0.5f);
            vertexData[offset + 2] = Float.floatToRawIntBits(newZ + 0.5f);

            // When each vertex has at least 8 ints, int 7 is read as a packed normal with signed
            // X, Y and Z bytes in the low three bytes. X and Z are turned the same way as the
            // position; Y and the top byte are kept.
            if (step >= 8) {
                int nOffset = offset + 7;
                int normalPacked = vertexData[nOffset];
                byte nx = (byte) (normalPacked & 0xFF);
                byte ny = (byte) ((normalPacked >> 8) & 0xFF);
                byte nz = (byte) ((normalPacked >> 16) & 0xFF);
                
                byte newNx = nx;
                byte newNz = nz;
                
                if (angle == 90) {
                    newNx = (byte) -nz;
                    newNz = nx;
                } else if (angle == 180) {
                    newNx = (byte) -nx;
                    newNz = (byte) -nz;
                } else if (angle == 270) {
                    newNx = nz;
                    newNz = (byte) -nx;
                }
                
                vertexData[nOffset] = (newNx & 0xFF) | ((ny & 0xFF) << 8) | ((newNz & 0xFF) << 16) | (normalPacked & 0xFF000000);
            }
        }
        return vertexData;
    }
    
    /**
     * Applies the same position rotation as the Sodium variant but leaves every normal untouched.
     */
    private int[] rotateVertexDataVanilla(int[] original, int angle) {
        if (angle == 0) {
            return original.clone();
        }
        
        int[] vertexData = original.clone();
        int step = vertexData.length / 4;
        
        for (int i = 0; i < 4; i++) {
            int offset = i * step;
            
            float x = Float.intBitsToFloat(vertexData[offset]) - 0.5f;
            float z = Float.intBitsToFloat(vertexData[offset + 2]) - 0.5f;
            
            float newX = x;
            float newZ = z;
            
            if (angle == 90) {
                newX = -z;
                newZ = x;
            } else if (angle == 180) {
                newX = -x;
                newZ = -z;
            } else if (angle == 270) {
                newX = z;
                newZ = -x;
            }
            
            vertexData[offset] = Float.floatToRawIntBits(newX + 0.5f);
            vertexData[offset + 2] = Float.floatToRawIntBits(newZ + 0.5f);
        }
        return vertexData;
    }

    @Override
    public @NotNull TextureAtlasSprite getParticleIcon(@NotNull net.neoforged.neoforge.client.model.data.ModelData data) {
        // The base type comes from the model data property here, not from the block state as in
        // the other methods. Without it the particle sprite falls back to dirt.
        BlockState baseState = null;
        if (data.has(SurfaceOreBlockEntity.BASE_TYPE_PROP)) {
            SurfaceOreBaseType baseType = data.get(SurfaceOreBlockEntity.BASE_TYPE_PROP);
            if (baseType != null) {
                baseState = baseType.getDefaultState();
            }
        }

        if (baseState != null) {
            BakedModel baseModel = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper().getBlockModel(baseState);
            return baseModel.getParticleIcon(data);
        }

        BlockState fallback = Blocks.DIRT.defaultBlockState();
        return Minecraft.getInstance().getBlockRenderer().getBlockModelShaper().getBlockModel(fallback).getParticleIcon(ModelData.EMPTY);
    }
}
