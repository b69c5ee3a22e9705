/*
 * Names the ground blocks a surface ore can sit on and maps each one to a concrete block state. It
 * can also classify an existing world block state into one of these types. getSerializedName
 * supplies the value stored in SurfaceOreBlock's BASE_TYPE property. isSupportedBase decides
 * whether a state can act as a base at all, and fromState picks the matching entry, with DIRT as
 * the catch-all.
 */
package com.zenlatec.simplelogistics.content.mining.surfaceore;

import net.minecraft.tags.BlockTags;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

public enum SurfaceOreBaseType implements StringRepresentable {
    GRASS("grass"),
    DIRT("dirt"),
    COARSE_DIRT("coarse_dirt"),
    PODZOL("podzol"),
    MYCELIUM("mycelium"),
    SAND("sand"),
    RED_SAND("red_sand"),
    TERRACOTTA("terracotta"),
    STONE("stone"),
    SNOW("snow"),
    GRAVEL("gravel"),
    NETHERRACK("netherrack"),
    SOUL_SAND("soul_sand"),
    SOUL_SOIL("soul_soil"),
    BLACKSTONE("blackstone")

    ;

    /**
     * These strings become block state property values, so they must stay unique and lowercase.
     */
    private final String name;

    SurfaceOreBaseType(String name) {
        this.name = name;
    }

    @Override
    public @NotNull String getSerializedName() {
        return name;
    }

    /**
     * The switch covers every constant, so adding a constant without a case will not compile.
     * SurfaceOreBlock and its block entity use this state for sound, hardness, drops, the
     * pick-block item and the block restored when the ore runs out.
     */
    public BlockState getDefaultState() {
        return switch (this) {
            case GRASS -> Blocks.GRASS_BLOCK.defaultBlockState();
            case DIRT -> Blocks.DIRT.defaultBlockState();
            case COARSE_DIRT -> Blocks.COARSE_DIRT.defaultBlockState();
            case PODZOL -> Blocks.PODZOL.defaultBlockState();
            case MYCELIUM -> Blocks.MYCELIUM.defaultBlockState();
            case SAND -> Blocks.SAND.defaultBlockState();
            case RED_SAND -> Blocks.RED_SAND.defaultBlockState();
            case TERRACOTTA -> Blocks.TERRACOTTA.defaultBlockState();
            case STONE -> Blocks.STONE.defaultBlockState();
            case SNOW -> Blocks.SNOW_BLOCK.defaultBlockState();
            case GRAVEL -> Blocks.GRAVEL.defaultBlockState();
            case NETHERRACK -> Blocks.NETHERRACK.defaultBlockState();
            case SOUL_SAND -> Blocks.SOUL_SAND.defaultBlockState();
            case SOUL_SOIL -> Blocks.SOUL_SOIL.defaultBlockState();
            case BLACKSTONE -> Blocks.BLACKSTONE.defaultBlockState();
        };
    }

    public static SurfaceOreBaseType fromState(BlockState state) {
        // Specific blocks are tested before broad tags because the checks overlap. Red sand is in
        // the sand tag, so if the SAND tag were tested first, red sand would come back as SAND.
        if (state.is(Blocks.GRASS_BLOCK)) return GRASS;
        if (state.is(Blocks.PODZOL)) return PODZOL;
        if (state.is(Blocks.MYCELIUM)) return MYCELIUM;
        if (state.is(Blocks.COARSE_DIRT)) return COARSE_DIRT;
        if (state.is(Blocks.RED_SAND)) return RED_SAND;
        if (state.is(BlockTags.SAND)) return SAND;
        if (state.is(BlockTags.TERRACOTTA)) return TERRACOTTA;
        if (state.is(BlockTags.BASE_STONE_OVERWORLD)) return STONE;
        if (state.is(BlockTags.SNOW) || state.is(Blocks.SNOW_BLOCK)) return SNOW;
        if (state.is(Blocks.GRAVEL)) return GRAVEL;
        if (state.is(Blocks.NETHERRACK)) return NETHERRACK;
        if (state.is(Blocks.SOUL_SAND)) return SOUL_SAND;
        if (state.is(Blocks.SOUL_SOIL)) return SOUL_SOIL;
        if (state.is(Blocks.BLACKSTONE)) return BLACKSTONE;
        // Whatever matches nothing above lands here, including plain dirt and any other block in
        // the dirt tag that the earlier checks do not single out.
        return DIRT;
    }

    public static boolean isSupportedBase(BlockState state) {
        // A surface ore block is rejected before any tag test, so one cannot serve as the base for
        // another.
        if (state.getBlock() instanceof SurfaceOreBlock) return false;
        // This accepts more than fromState tells apart: any dirt-tag block passes here and is then
        // classified as DIRT.
        return state.is(Blocks.GRASS_BLOCK)
                || state.is(BlockTags.DIRT)
                || state.is(BlockTags.SAND)
                || state.is(BlockTags.TERRACOTTA)
                || state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.SNOW)
                || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.GRAVEL)
                || state.is(Blocks.NETHERRACK)
                || state.is(Blocks.SOUL_SAND)
                || state.is(Blocks.SOUL_SOIL)
                || state.is(Blocks.BLACKSTONE);
    }
}
