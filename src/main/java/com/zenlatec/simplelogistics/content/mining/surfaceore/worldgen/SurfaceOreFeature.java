/*
 * Generates one surface ore patch each time a placement passes its random gates. It picks an ore
 * type available in the current dimension and finds a surface block at the origin. From there a
 * breadth-first search spreads over neighbouring surface columns, and each reached position gets a
 * weight that falls with horizontal distance. A randomly scaled total richness is split among
 * those positions in proportion to weight, and each amount sets the block's density and is stored
 * in its block entity. The overworld finds surfaces through the world-generation heightmap, while
 * other dimensions scan blocks directly.
 */
package com.zenlatec.simplelogistics.content.mining.surfaceore.worldgen;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBaseType;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlock;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlockEntity;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreType;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class SurfaceOreFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Takes the empty configuration codec, so the feature reads no parameters from its configured
     * form.
     */
    public SurfaceOreFeature() { super(NoneFeatureConfiguration.CODEC); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Only whether the frequency is positive matters here; its magnitude is not used in this
        // method.
        if (!ModConfig.GENERATE_SURFACE_ORES.get() || ModConfig.SURFACE_ORE_FREQUENCY.get() <= 0) return false;
        RandomSource random = context.random();
        WorldGenLevel level = context.level();
        ResourceKey<Level> dimension = level.getLevel().dimension();
        SurfaceOreType[] types = SurfaceOreType.getAvailableTypes(dimension);
        if (types.length == 0) return false;

        // Each available type is equally likely. Rarity then acts as a further 1-in-rarity gate:
        // rarity 4 lets one call in four continue, while rarity 0 or 1 always passes.
        SurfaceOreType selectedOre = types[random.nextInt(types.length)];
        int rarity = selectedOre.getRarity();
        if (rarity > 1 && random.nextInt(rarity) != 0) return false;

        BlockPos origin = context.origin();
        BlockPos surfacePos = null;
        // Outside the overworld, walk down from the origin to the first supported base block whose
        // upper neighbour is neither a solid full block nor fluid. If the loop reaches the minimum
        // build height first, surfacePos stays null.
        if (!dimension.equals(Level.OVERWORLD)) {
            BlockPos.MutableBlockPos mutable = origin.mutable();
            while(level.getMinBuildHeight() < mutable.getY()) {
                BlockState currentState = level.getBlockState(mutable);
                BlockState aboveState = level.getBlockState(mutable.above());
                if(SurfaceOreBaseType.isSupportedBase(currentState) && !aboveState.isSolidRender(level, mutable.above()) && aboveState.getFluidState().isEmpty()) {
                    surfacePos = mutable.immutable();
                    break;
                }
                mutable.move(Direction.DOWN);
            }
        } else {
            // The world-generation surface heightmap gives the first free position above the
            // column, so below() is the topmost block.
            surfacePos = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE_WG, origin).below();
        }

        // Re-checks the base because the heightmap top may be a block that is not a supported
        // base.
        if (surfacePos == null || !SurfaceOreBaseType.isSupportedBase(level.getBlockState(surfacePos))) return false;

        // Distribuição gaussiana de riqueza
        // Geramos um fator de variação (mean=1.0, stddev=0.5).
        // Clamped: Mínimo 10% da base, sem máximo teto (cauda longa da Gaussiana).
        // Isso permite que um veio azarado dê pouco e outro dê bem mais que o normal.
        float stdDev = 0.5f;

        // With mean 1 and deviation 0.5, a draw of 0.4 gives 1.2, so a base richness of 1000
        // becomes 1200. Any draw below -1.8 is lifted to the 0.1 floor.
        double varianceMultiplier = 1.0 + (random.nextGaussian() * stdDev);
        varianceMultiplier = Math.max(0.1, varianceMultiplier); // Floor de 10%

        int totalRichness = (int) Math.round(selectedOre.getBaseRichness() * varianceMultiplier);

        // Cálculo do raio para suportar a riqueza calculada
        int targetRadius = (int) Math.round(Math.sqrt((double) totalRichness / (double) 40.0f));
        targetRadius = Math.clamp(targetRadius, 1, 24);

        // Dividing by radius + 1 keeps the ratio below 1 even at the rim, so edge blocks still get
        // a positive weight.
        double targetRadiusPlusOne = targetRadius + 1.0;
        int targetRadiusSq = targetRadius * targetRadius;

        // visited is filled when a position is queued rather than when it is polled, so no
        // position enters the queue twice.
        Map<BlockPos, Double> validBlocksWeights = new HashMap<>();
        Queue<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();

        queue.add(surfacePos);
        visited.add(surfacePos);

        // The cap bounds the search regardless of radius. Every poll counts, including positions
        // outside the radius or pruned ones.
        int iterations = 0;
        int maxIterations = 5000;

        while (!queue.isEmpty() && iterations < maxIterations) {
            BlockPos current = queue.poll();
            iterations++;

            // Distance is horizontal only, measured from the starting column, so height changes
            // along the patch do not shrink it.
            int dx = current.getX() - surfacePos.getX();
            int dz = current.getZ() - surfacePos.getZ();
            int distSq = dx*dx + dz*dz;

            if (distSq <= targetRadiusSq) {
                double dist2D = Math.sqrt(distSq);
                // Beyond 60% of radius + 1 (distance above 3.6 for radius 5), 30% of positions are
                // dropped. A dropped position is also not expanded, which makes the boundary
                // ragged.
                double distRatio = dist2D / targetRadiusPlusOne;

                // Prune um pouco das bordas externas para aumentar o efeito de "mancha"
                if (distRatio > 0.6 && random.nextFloat() < 0.3f) continue;

                // Weight falls as 1 - ratio^1.5, giving 1.0 at the centre and about 0.24 at the
                // rim for radius 5 (ratio 5/6). The noise then scales it by a factor between 0.7
                // and 1.3.
                double baseWeight = Math.max(0, 1.0 - (distRatio * Math.sqrt(distRatio)));
                double noise = 0.7 + (random.nextDouble() * 0.6);
                double finalWeight = baseWeight * noise;

                validBlocksWeights.put(current, finalWeight);

                // Only the four horizontal neighbours are expanded, and each is re-projected onto
                // its own surface so the patch follows terrain.
                for(Direction dir : Direction.Plane.HORIZONTAL) {
                    BlockPos neighbor2D = current.relative(dir);
                    BlockPos neighborSurface = null;

                    if (dimension.equals(Level.OVERWORLD)) {
                        // Overworld neighbours are accepted only within 3 blocks of the starting
                        // height and on a supported base, so steep height changes end the spread.
                        BlockPos tempSurface = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE_WG, neighbor2D).below();
                        if (Math.abs(tempSurface.getY() - surfacePos.getY()) <= 3 && SurfaceOreBaseType.isSupportedBase(level.getBlockState(tempSurface))) {
                            neighborSurface = tempSurface;
                        }
                    } else {
                        // Elsewhere the neighbour column is searched around the current block's
                        // height rather than the start height, letting the patch follow gradual
                        // slopes.
                        neighborSurface = findLocalSurface(level, neighbor2D, current.getY());
                    }

                    if (neighborSurface != null && !visited.contains(neighborSurface)) {
                        visited.add(neighborSurface);
                        queue.add(neighborSurface);
                    }
                }
            }
        }

        double totalWeightSum = validBlocksWeights.values().stream().mapToDouble(Double::doubleValue).sum();
        if (totalWeightSum <= 0) return false;

        int remainingRichness = totalRichness;
        Map<BlockPos, Integer> finalDistribution = new HashMap<>();

        // Distribui a riqueza total entre os blocos
        for (Map.Entry<BlockPos, Double> entry : validBlocksWeights.entrySet()) {
            BlockPos pos = entry.getKey();
            double weight = entry.getValue();
            // Each share is rounded on its own, so shares can add up past the total. Capping at
            // what remains stops the overshoot, and entries later in HashMap order may get less or
            // nothing.
            int amount = (int) Math.round(totalRichness * (weight / totalWeightSum));
            amount = Math.min(amount, remainingRichness);
            if (amount > 0) {
                finalDistribution.put(pos, amount);
                remainingRichness -= amount;
            }
        }
        // Rounding leftovers go to the centre block, but only if the centre already received a
        // share.
        if (remainingRichness > 0 && finalDistribution.containsKey(surfacePos)) {
            finalDistribution.put(surfacePos, finalDistribution.get(surfacePos) + remainingRichness);
        }

        int blocksPlaced = 0;
        for (Map.Entry<BlockPos, Integer> entry : finalDistribution.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState stateToReplace = level.getBlockState(pos);

            // Skips spots already holding surface ore, such as another patch's blocks, and spots
            // that are no longer a supported base.
            if (stateToReplace.getBlock() instanceof SurfaceOreBlock || !SurfaceOreBaseType.isSupportedBase(stateToReplace)) continue;

            int amount = entry.getValue();
            // Converte a riqueza numérica na densidade visual correta
            int density = SurfaceOreBlock.getDensityLevelForAmount(amount);
            // Records which ground block is being replaced, as a state property alongside density
            // and ore type.
            SurfaceOreBaseType baseType = SurfaceOreBaseType.fromState(stateToReplace);
            BlockState newState = ModBlocks.SURFACE_ORE.get().defaultBlockState()
                    .setValue(SurfaceOreBlock.DENSITY, density)
                    .setValue(SurfaceOreBlock.ORE_TYPE, selectedOre)
                    .setValue(SurfaceOreBlock.BASE_TYPE, baseType);

            BlockPos abovePos = pos.above();
            BlockState aboveState = level.getBlockState(abovePos);
            // Replaceable blocks, flowers, snow and bushes above the ore are cleared. For the
            // lower half of a double plant, the matching upper half is removed first so no
            // floating top remains.
            if (!aboveState.isAir()) {
                if (aboveState.canBeReplaced() || aboveState.is(BlockTags.FLOWERS) || aboveState.is(Blocks.SNOW) || aboveState.getBlock() instanceof BushBlock) {
                    if (aboveState.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) && aboveState.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER) {
                        BlockPos twoAbovePos = abovePos.above();
                        BlockState twoAboveState = level.getBlockState(twoAbovePos);
                        if (twoAboveState.is(aboveState.getBlock())) level.setBlock(twoAbovePos, Blocks.AIR.defaultBlockState(), 2);
                    }
                    level.setBlock(abovePos, Blocks.AIR.defaultBlockState(), 2);
                }
            }

            // Flag 2 sends the change to clients without triggering neighbour updates.
            level.setBlock(pos, newState, 2);

            // The block entity exists only after setBlock. It receives the exact amount, while
            // density reflects that amount only visually.
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof SurfaceOreBlockEntity surfaceOreEntity) {
                surfaceOreEntity.setWorldGenData(amount);
            }
            blocksPlaced++;
        }

        // Reports success only if at least one block was actually replaced.
        return blocksPlaced > 0;
    }

    /**
     * Scans from 4 above to 4 below originY and returns the highest supported base block whose
     * upper neighbour is not solid and holds no fluid. Returns null if none exists in that 9-block
     * window.
     */
    private BlockPos findLocalSurface(WorldGenLevel level, BlockPos pos, int originY) {
        BlockPos.MutableBlockPos mutablePos = pos.mutable();
        for (int yOffset = 4; yOffset >= -4; yOffset--) {
            mutablePos.setY(originY + yOffset);
            BlockState state = level.getBlockState(mutablePos);
            BlockState aboveState = level.getBlockState(mutablePos.above());
            if (SurfaceOreBaseType.isSupportedBase(state) && !aboveState.isSolidRender(level, mutablePos.above()) && aboveState.getFluidState().isEmpty()) {
                return mutablePos.immutable();
            }
        }
        return null;
    }
}
