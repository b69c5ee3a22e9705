/*
 * Turns the top of each column in a 16x16 chunk into one packed RGB pixel for a map.
 * generateChunkColors scans a BlockGetter for the surface and seabed heights, and
 * generateColorsFromTopography unpacks both from 64-bit words. Both paths pass each column, with
 * its neighbours' heights, to calculatePixelColorDirect. That method gets a base colour from a
 * BiomeColorProvider, blends translucent fluids over the seabed and shades the pixel by slope. Two
 * static concurrent caches hold each block state's averaged texture colour and tint index, filled
 * together and on demand by cacheBlockData.
 */
package com.zenlatec.simplelogistics.content.radar.radarmap.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.model.data.ModelData;

@OnlyIn(Dist.CLIENT)
public class MapColor {

    /**
     * Slope factors used by applyShading: highlight when a column is higher than its north
     * neighbour, shadow when it is lower, and the secondary shadow when it is level with north but
     * lower than west or east.
     */
    private static final float HIGHLIGHT_MULTIPLIER = 1.15f;
    private static final float SHADOW_MULTIPLIER = 0.5f;
    private static final float SECONDARY_SHADOW_MULTIPLIER = 0.85f;
    private static final float BASE_SHADING = 1.0f;
    /**
     * Averaged opaque texture colour per block state as 0xRRGGBB. Entries are only ever added, so
     * each state's textures are read at most once unless two threads race on the same miss.
     */
    private static final Map<BlockState, Integer> TEXTURE_COLOR_CACHE = new ConcurrentHashMap<>();
    /**
     * Tint index per block state, kept beside the colour cache; -1 means the chosen quad carries
     * no tint.
     */
    private static final Map<BlockState, Integer> TINT_INDEX_CACHE = new ConcurrentHashMap<>();

    /**
     * Supplies the untinted-or-tinted base RGB for a state at a world position;
     * calculatePixelColorDirect calls it for the surface block and for the fluid layer.
     */
    public interface BiomeColorProvider {
        int getColor(BlockState state, BlockPos pos);
    }

    /**
     * Gives findHighestY the Y at which its downward scan starts for a column.
     */
    public interface SurfaceHeightProvider {
        int getStartY(int x, int z);
    }

    /**
     * Factory method to retrieve a default biome color provider.
     * This centralizes biome color logic (tinting, water, lava) and optimizes it
     * by using the texture color cache to avoid repeated texture reads.
     */
    public static BiomeColorProvider getDefaultBiomeColorProvider(Level level, BlockGetter ignoredBlockGetter) {
        // Order matters: biome tint wins first, then the water and lava fallbacks, so tinted water
        // never also gets the biome water colour.
        return (state, blockPos) -> {
            // 1. Obtener color base de la textura (estático y cacheado)
            int baseColor = getTextureColor(state);
            int tintIndex = getTintIndex(state);

            // 2. Aplicar tintado de bioma si corresponde (Grass, Leaves, etc.)
            if (tintIndex != -1) {
                // Block colour handlers answer -1 when they have no tint for this index, and then
                // the texture colour is used as is.
                int tintColor = Minecraft.getInstance().getBlockColors().getColor(state, level, blockPos, tintIndex);
                if (tintColor != -1) {
                    return multiplyTint(baseColor, tintColor);
                }
            }

            // 3. Fallbacks especiales (Agua sin textura)
            if (state.is(Blocks.WATER)) {
                // Water without a tinted quad is multiplied by the biome's water colour, so a grey
                // still texture takes on the local water hue.
                int waterColor = level.getBiome(blockPos).value().getWaterColor();
                return multiplyTint(baseColor, waterColor);
            }

            // Lava brillante
            if (state.getFluidState().is(FluidTags.LAVA) || state.is(Blocks.LAVA)) {
                // multiplyColor clamps each channel, so a channel of 220 becomes 255 rather than
                // 286.
                return multiplyColor(baseColor, 1.3f); // 30% brighter for lava map colors
            }

            return baseColor;
        };
    }

    /**
     * Returns a default height provider based on the world surface.
     */
    public static SurfaceHeightProvider getDefaultHeightProvider(Level level) {
        // The scan in findHighestY starts at this heightmap value and walks down until it finds a
        // block with a map colour.
        return (x, z) -> level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
    }

    /**
     * Air short-circuits to black without touching the cache; a state that was cached without a
     * colour also reads as 0.
     */
    private static int getTextureColor(BlockState state) {
        if (state.isAir())
            return 0;
        // One cacheBlockData call fills both maps, so a miss here also fills the tint entry for
        // the matching getTintIndex call.
        if (!TEXTURE_COLOR_CACHE.containsKey(state)) {
            cacheBlockData(state);
        }
        return TEXTURE_COLOR_CACHE.getOrDefault(state, 0);
    }

    private static int getTintIndex(BlockState state) {
        if (state.isAir())
            return -1;
        if (!TINT_INDEX_CACHE.containsKey(state)) {
            cacheBlockData(state);
        }
        return TINT_INDEX_CACHE.getOrDefault(state, -1);
    }

    private static void cacheBlockData(BlockState state) {
        // The block's vanilla map colour is the result whenever no sprite or texture file can be
        // averaged below.
        int baseColor = state.getMapColor(null, null).col;
        int tintIndex = -1;

        try {
            Minecraft mc = Minecraft.getInstance();
            BakedModel model = mc.getBlockRenderer().getBlockModel(state);
            RandomSource random = RandomSource.create();
            // Up-facing quads are tried first because the map is viewed from above; models with no
            // culled top face, such as cross-shaped plants, fall back to the unculled quads.
            List<BakedQuad> quads = model.getQuads(state, Direction.UP, random, ModelData.EMPTY, null);

            if (quads.isEmpty()) {
                quads = model.getQuads(state, null, random, ModelData.EMPTY, null);
            }

            TextureAtlasSprite sprite = null;

            if (!quads.isEmpty()) {
                // Find tint index and sprite from first quad that has tint, preferentially
                BakedQuad mainQuad = quads.getFirst();
                for (BakedQuad quad : quads) {
                    if (quad.getTintIndex() != -1) {
                        mainQuad = quad;
                        break;
                    }
                }
                tintIndex = mainQuad.getTintIndex();
                sprite = mainQuad.getSprite();
            } else if (!state.getFluidState().isEmpty()) {
                // Fallback for fluids without explicit quads
                FluidState fState = state.getFluidState();
                // Fluid blocks with no quads use their fluid type's still texture from the block
                // atlas.
                net.minecraft.resources.ResourceLocation stillTexture = net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions.of(fState).getStillTexture();
                sprite = mc.getModelManager().getAtlas(net.minecraft.world.inventory.InventoryMenu.BLOCK_ATLAS).getSprite(stillTexture);
            }

            if (sprite != null) {
                net.minecraft.resources.ResourceLocation spriteId = sprite.contents().name();

                // Average the opaque pixels of the sprite's texture file
                net.minecraft.resources.ResourceLocation texturePath = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(spriteId.getNamespace(),
                        "textures/" + spriteId.getPath() + ".png");
                Optional<Resource> resource = mc.getResourceManager().getResource(texturePath);

                if (resource.isPresent()) {
                    try (InputStream is = resource.get().open();
                         NativeImage image = NativeImage.read(is)) {
                        long r = 0, g = 0, b = 0;
                        int count = 0;
                        for (int x = 0; x < image.getWidth(); x++) {
                            for (int y = 0; y < image.getHeight(); y++) {
                                // The channels are read with red in the low byte and alpha in the
                                // high byte, matching the shifts below.
                                int pixel = image.getPixelRGBA(x, y);
                                int alpha = (pixel >> 24) & 0xFF;
                                // Pixels with alpha of 50 or less are skipped, so cut-out holes do
                                // not darken the average. For example, two opaque pixels
                                // (200,100,0) and (100,50,0) average to (150,75,0), or 0x964B00.
                                if (alpha > 50) {
                                    r += pixel & 0xFF;
                                    g += (pixel >> 8) & 0xFF;
                                    b += (pixel >> 16) & 0xFF;
                                    count++;
                                }
                            }
                        }
                        // A fully transparent texture leaves count at 0 and keeps the map colour,
                        // which also avoids dividing by zero.
                        if (count > 0) {
                            baseColor = ((int) (r / count) << 16) | ((int) (g / count) << 8) | (int) (b / count);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Fall back to the block's map color
        }

        // The result is cached even after a failure, so a broken state is not retried on every
        // pixel.
        TEXTURE_COLOR_CACHE.put(state, baseColor);
        TINT_INDEX_CACHE.put(state, tintIndex);
    }

    /**
     * Multiplicative blend per channel, truncated to an integer: a white texture keeps roughly the
     * tint, and a zero channel in either input gives zero.
     */
    private static int multiplyTint(int textureColor, int tintColor) {
        float r1 = ((textureColor >> 16) & 0xFF) / 255.0f;
        float g1 = ((textureColor >> 8) & 0xFF) / 255.0f;
        float b1 = (textureColor & 0xFF) / 255.0f;

        float r2 = ((tintColor >> 16) & 0xFF) / 255.0f;
        float g2 = ((tintColor >> 8) & 0xFF) / 255.0f;
        float b2 = (tintColor & 0xFF) / 255.0f;

        int finalR = (int) (r1 * r2 * 255.0f);
        int finalG = (int) (g1 * g2 * 255.0f);
        int finalB = (int) (b1 * b2 * 255.0f);

        return (finalR << 16) | (finalG << 8) | finalB;
    }


    /**
     * Generates colors for a chunk directly from packed topography data,
     * without reading block states from the world.
     * Z-Axis 0 = North.
     */

    public static int[] generateColorsFromTopography(Level level, ChunkPos cp, long[] topoData, BiomeColorProvider colorProvider) {
        // The output index is x + z * 16, so each group of 16 entries is one row at a fixed z,
        // running west to east.
        int[] colors = new int[256];
        int[][] heightCache = new int[16][16];
        int[][] seabedCache = new int[16][16];
        net.minecraft.world.level.block.state.BlockState[][] stateCache = new net.minecraft.world.level.block.state.BlockState[16][16];
        net.minecraft.world.level.block.state.BlockState[][] seabedStateCache = new net.minecraft.world.level.block.state.BlockState[16][16];

        // Unpack and Index Key Data
        // Layout (64-bit): [0-17] SurfaceID, [18-27] SurfaceY, [28-45] SeabedID, [46-55] SeabedY
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                // topoData must hold at least 256 words in this same x + z * 16 order.
                int idx = x + z * 16;
                long packed = topoData[idx];

                // 18 bits of block state id, then a 10-bit Y stored with an offset of 64. A stored
                // 128 decodes to Y 64, and the range is -64 to 959.
                int surfaceId = (int) (packed & 0x3FFFF);
                int surfaceY = (int) ((packed >> 18) & 0x3FF) - 64;

                int seabedId = (int) ((packed >> 28) & 0x3FFFF);
                int seabedY = (int) ((packed >> 46) & 0x3FF) - 64;

                // The ids are resolved through the global block state registry, so they must come
                // from the same registry as this client's.
                stateCache[x][z] = net.minecraft.world.level.block.Block.stateById(surfaceId);
                heightCache[x][z] = surfaceY;

                seabedStateCache[x][z] = net.minecraft.world.level.block.Block.stateById(seabedId);
                seabedCache[x][z] = seabedY;
            }
        }

        BlockPos.MutableBlockPos bp = new BlockPos.MutableBlockPos();

        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                int worldX = cp.getMinBlockX() + x;
                int worldZ = cp.getMinBlockZ() + z;

                int y = heightCache[x][z];
                int by = seabedCache[x][z];

                BlockState state = stateCache[x][z];
                BlockState seabedState = seabedStateCache[x][z];

                bp.set(worldX, y, worldZ);

                // Retrieve neighbor data for shading slope logic
                // Z=0 logic: North is Z-1
                int yNorth = z > 0 ? heightCache[x][z - 1] : (y + (y - heightCache[x][1]));
                // West and east edges are extrapolated in the same way from the columns at x=1 and
                // x=14; no south neighbour is needed because shading never looks south.
                int yWest = x > 0 ? heightCache[x - 1][z] : (y + (y - heightCache[1][z]));
                int yEast = x < 15 ? heightCache[x + 1][z] : (y + (y - heightCache[14][z]));

                // Seabed neighbours use the same edge extrapolation, so the shading under
                // translucent water also follows the floor's slope.
                int byNorth = z > 0 ? seabedCache[x][z - 1] : (by + (by - seabedCache[x][1]));
                int byWest = x > 0 ? seabedCache[x - 1][z] : (by + (by - seabedCache[1][z]));
                int byEast = x < 15 ? seabedCache[x + 1][z] : (by + (by - seabedCache[14][z]));

                colors[x + z * 16] = calculatePixelColorDirect(level, bp, state, seabedState, y, yNorth, yWest, yEast, by, byNorth, byWest, byEast, colorProvider);
            }
        }
        return colors;
    }

    public static int calculatePixelColorDirect(Level level, BlockPos pos, BlockState state, BlockState bottomState, int y, int yNorth, int yWest, int yEast,
                                                int by, int byNorth, int byWest, int byEast, BiomeColorProvider colorProvider) {
        FluidState fluidState = state.getFluidState();
        if (!fluidState.isEmpty()) {
            // Fluids not drawn in the translucent layer are painted opaque like solid ground, and
            // lava skips slope shading entirely.
            if (net.minecraft.client.renderer.ItemBlockRenderTypes.getRenderLayer(fluidState) != net.minecraft.client.renderer.RenderType.translucent()) {
                int baseColor = colorProvider.getColor(state, pos);
                if (fluidState.is(FluidTags.LAVA) || state.is(Blocks.LAVA)) {
                    return baseColor;
                }
                return applyShading(baseColor, y, yNorth, yWest, yEast);
            }
            // Translucent fluid blended over the seabed
            int bottomColor = getTextureColor(bottomState);
            int bottomTintIndex = getTintIndex(bottomState);
            if (bottomTintIndex != -1) {
                int tintColor = Minecraft.getInstance().getBlockColors().getColor(bottomState, level, pos.atY(by), bottomTintIndex);
                if (tintColor != -1) {
                    bottomColor = multiplyTint(bottomColor, tintColor);
                }
            }

            int depth = y - by;
            // The fluid colour is darkened by 0.85 before blending, so even shallow water reads
            // darker than the bed beneath it.
            int fluidColor = multiplyColor(colorProvider.getColor(state, pos), SECONDARY_SHADOW_MULTIPLIER);
            int shadedBottom = applyShading(bottomColor, by, byNorth, byWest, byEast);
            // Opacity grows by 0.025 per block of depth from 0.45: a depth of 4 gives 0.55, and
            // from a depth of 18 upward it stays at the 0.90 cap.
            float fluidAlpha = Math.min(0.90f, 0.45f + (depth * 0.025f));
            return blendColorsRGB(shadedBottom, fluidColor, fluidAlpha);
        }

        // Regular Block Rendering
        int baseColor = colorProvider.getColor(state, pos);

        // Leaves and vines are dimmed to 80 percent, while path and farmland are brightened by 15
        // percent before slope shading.
        if (state.getBlock() instanceof LeavesBlock || state.is(Blocks.VINE)) {
            // Darken leaves and vines
            baseColor = multiplyColor(baseColor, 0.8f);
        } else if (state.is(Blocks.DIRT_PATH) || state.is(Blocks.FARMLAND)) {
            baseColor = multiplyColor(baseColor, 1.15f);
        }

        return applyShading(baseColor, y, yNorth, yWest, yEast);
    }

    private static int findHighestY(BlockGetter level, int worldX, int worldZ, int minBuildHeight, SurfaceHeightProvider startYProvider, BlockPos.MutableBlockPos bp) {
        int startY = startYProvider.getStartY(worldX, worldZ);
        // A start at or just above the bottom of the world, or exactly 0, is replaced by 320 and
        // scanned down from there.
        if (startY <= minBuildHeight + 1 || startY == 0) {
            startY = 320;
        }
        for (int testY = startY; testY >= minBuildHeight; testY--) {
            bp.set(worldX, testY, worldZ);
            BlockState state = level.getBlockState(bp);
            // Air, blocks whose map colour value is 0, and short and tall grass and ferns are
            // passed over, so the ground under low plants is what gets coloured.
            if (!state.isAir() && state.getMapColor(level, bp).col != 0 && !state.is(Blocks.SHORT_GRASS) && !state.is(Blocks.TALL_GRASS) && !state.is(Blocks.FERN) && !state.is(Blocks.LARGE_FERN)) {
                return testY;
            }
        }
        // Integer.MIN_VALUE marks a column with no colourable block; callers test for it before
        // using the height.
        return Integer.MIN_VALUE;
    }

    public static int[] generateChunkColors(BlockGetter level, ChunkPos cp, int minBuildHeight, SurfaceHeightProvider startYProvider, BiomeColorProvider colorProvider, boolean isNether, int radarY) {
        int[] colors = new int[256];
        int[][] heightCache = new int[16][16];
        int[][] seabedCache = new int[16][16];
        BlockPos.MutableBlockPos bp = new BlockPos.MutableBlockPos();

        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                int worldX = cp.getMinBlockX() + x;
                int worldZ = cp.getMinBlockZ() + z;
                // Nether columns start scanning 10 blocks above radarY instead of using the height
                // provider.
                int highest = isNether ? findHighestYNether(level, worldX, worldZ, minBuildHeight, radarY + 10, bp) : findHighestY(level, worldX, worldZ, minBuildHeight, startYProvider, bp);
                // The sentinel stays in heightCache, while the seabed scan and the drawing use
                // minBuildHeight instead.
                int y = highest == Integer.MIN_VALUE ? minBuildHeight : highest;
                heightCache[x][z] = highest;
                seabedCache[x][z] = (highest == Integer.MIN_VALUE) ? minBuildHeight : getSeabedY(level, worldX, y, worldZ, minBuildHeight, bp);
            }
        }

        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                int worldX = cp.getMinBlockX() + x;
                int worldZ = cp.getMinBlockZ() + z;
                int highest = heightCache[x][z];
                if (isNether && highest == Integer.MIN_VALUE) {
                    // A nether column with no surface below an air gap stays 0, while an empty
                    // overworld column is still drawn at minBuildHeight.
                    colors[x + z * 16] = 0;
                    continue;
                }
                int y = highest == Integer.MIN_VALUE ? minBuildHeight : highest;
                int by = seabedCache[x][z];
                bp.set(worldX, y, worldZ);
                // A neighbour with no surface counts as level with this column, so it causes
                // neither a highlight nor a shadow.
                int yNorth = z > 0 ? (heightCache[x][z - 1] == Integer.MIN_VALUE ? y : heightCache[x][z - 1]) : (y + (y - (heightCache[x][1] == Integer.MIN_VALUE ? y : heightCache[x][1])));
                int yWest = x > 0 ? (heightCache[x - 1][z] == Integer.MIN_VALUE ? y : heightCache[x - 1][z]) : (y + (y - (heightCache[1][z] == Integer.MIN_VALUE ? y : heightCache[1][z])));
                int yEast = x < 15 ? (heightCache[x + 1][z] == Integer.MIN_VALUE ? y : heightCache[x + 1][z]) : (y + (y - (heightCache[14][z] == Integer.MIN_VALUE ? y : heightCache[14][z])));
                int byNorth = z > 0 ? seabedCache[x][z - 1] : (by + (by - seabedCache[x][1]));
                int byWest = x > 0 ? seabedCache[x - 1][z] : (by + (by - seabedCache[1][z]));
                int byEast = x < 15 ? seabedCache[x + 1][z] : (by + (by - seabedCache[14][z]));

                BlockState st = level.getBlockState(bp);
                BlockState bottomSt = level.getBlockState(bp.atY(by));

                // The level passed in must in fact be a Level here, or this cast throws.
                colors[x + z * 16] = calculatePixelColorDirect((Level) level, bp, st, bottomSt, y, yNorth, yWest, yEast, by, byNorth, byWest, byEast, colorProvider);
            }
        }
        return colors;
    }

    private static int findHighestYNether(BlockGetter level, int worldX, int worldZ, int minBuildHeight, int startY, BlockPos.MutableBlockPos bp) {
        // A block only counts once air or a colourless block has been seen above it, so the solid
        // roof at startY is skipped until the scan reaches the first open space below it.
        boolean foundAir = false;
        for (int testY = startY; testY >= minBuildHeight; testY--) {
            bp.set(worldX, testY, worldZ);
            BlockState state = level.getBlockState(bp);
            if (!state.isAir() && state.getMapColor(level, bp).col != 0) {
                if (foundAir && !state.is(Blocks.SHORT_GRASS) && !state.is(Blocks.TALL_GRASS) && !state.is(Blocks.FERN) && !state.is(Blocks.LARGE_FERN)) return testY;
            } else {
                foundAir = true;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Returns the first block below startY that is neither air nor holding fluid. On dry land that
     * is startY itself, so the depth is 0, and waterlogged blocks are passed over like water.
     */
    private static int getSeabedY(BlockGetter level, int x, int startY, int z, int minBuildHeight, BlockPos.MutableBlockPos bp) {
        for (int testY = startY; testY >= minBuildHeight; testY--) {
            bp.set(x, testY, z);
            BlockState state = level.getBlockState(bp);
            if (state.getFluidState().isEmpty() && !state.isAir()) return testY;
        }
        return minBuildHeight;
    }

    /**
     * Only the north neighbour decides between highlight and full shadow; west and east matter
     * only when the column is level with north. For example, 0x808080 at y=65 with yNorth=64
     * becomes 0x939393.
     */
    public static int applyShading(int rgb, int y, int yNorth, int yWest, int yEast) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        float shade = BASE_SHADING;
        if (y > yNorth) shade = HIGHLIGHT_MULTIPLIER;
        else if (y < yNorth) shade = SHADOW_MULTIPLIER;
        else if (y < yWest || y < yEast) shade = SECONDARY_SHADOW_MULTIPLIER;
        r = Mth.clamp((int) (r * shade), 0, 255);
        g = Mth.clamp((int) (g * shade), 0, 255);
        b = Mth.clamp((int) (b * shade), 0, 255);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Each channel is scaled and truncated, then clamped to 0..255, so brightening saturates
     * instead of spilling into the next channel.
     */
    public static int multiplyColor(int rgb, float multiplier) {
        int r = (int) (((rgb >> 16) & 0xFF) * multiplier);
        int g = (int) (((rgb >> 8) & 0xFF) * multiplier);
        int b = (int) ((rgb & 0xFF) * multiplier);
        return (Mth.clamp(r, 0, 255) << 16) | (Mth.clamp(g, 0, 255) << 8) | Mth.clamp(b, 0, 255);
    }

    /**
     * Linear blend per channel; for topAlpha between 0 and 1 the result stays within 0..255, and
     * topAlpha 1 returns the top colour.
     */
    public static int blendColorsRGB(int bottomRGB, int topRGB, float topAlpha) {
        int br = (bottomRGB >> 16) & 0xFF, bg = (bottomRGB >> 8) & 0xFF, bb = bottomRGB & 0xFF;
        int tr = (topRGB >> 16) & 0xFF, tg = (topRGB >> 8) & 0xFF, tb = topRGB & 0xFF;
        int r = (int) (tr * topAlpha + br * (1.0f - topAlpha));
        int g = (int) (tg * topAlpha + bg * (1.0f - topAlpha));
        int b = (int) (tb * topAlpha + bb * (1.0f - topAlpha));
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Makes the pixel fully opaque and swaps red and blue into the order read from textures above,
     * with red in the low byte.
     */
    public static int toABGR(int rgb) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        return 0xFF000000 | (b << 16) | (g << 8) | r;
    }
}
