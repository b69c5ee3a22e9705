// Stand-in for Minecraft's Blocks, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

// Only the vanilla blocks the mod names, each registered under its vanilla id.
public class Blocks {
    /**
     * A plain Block here, where Minecraft uses AirBlock. The air flag still gives it an empty
     * shape through BlockBehaviour.getShape.
     */
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable()));
    public static final Block STONE = register("stone", solid(1.5F, 6.0F, MapColor.STONE, SoundType.STONE).requiresCorrectToolForDrops());
    public static final Block IRON_ORE = register("iron_ore", solid(3.0F, 3.0F, MapColor.STONE, SoundType.STONE).requiresCorrectToolForDrops());
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", solid(4.5F, 3.0F, MapColor.DEEPSLATE, SoundType.DEEPSLATE).requiresCorrectToolForDrops());
    public static final Block GRASS_BLOCK = register("grass_block", solid(0.6F, 0.6F, MapColor.GRASS, SoundType.GRASS));
    public static final Block DIRT = register("dirt", solid(0.5F, 0.5F, MapColor.DIRT, SoundType.GRAVEL));
    public static final Block COARSE_DIRT = register("coarse_dirt", solid(0.5F, 0.5F, MapColor.DIRT, SoundType.GRAVEL));
    public static final Block PODZOL = register("podzol", solid(0.5F, 0.5F, MapColor.PODZOL, SoundType.GRAVEL));
    public static final Block ROOTED_DIRT = register("rooted_dirt", solid(0.5F, 0.5F, MapColor.DIRT, SoundType.GRAVEL));
    public static final Block MYCELIUM = register("mycelium", solid(0.6F, 0.6F, MapColor.COLOR_PURPLE, SoundType.GRASS));
    public static final Block DIRT_PATH = register("dirt_path", solid(0.65F, 0.65F, MapColor.DIRT, SoundType.GRASS));
    public static final Block FARMLAND = register("farmland", solid(0.6F, 0.6F, MapColor.DIRT, SoundType.GRAVEL));
    public static final Block GRAVEL = register("gravel", solid(0.6F, 0.6F, MapColor.STONE, SoundType.GRAVEL));
    public static final Block SAND = register("sand", solid(0.5F, 0.5F, MapColor.SAND, SoundType.SAND));
    public static final Block RED_SAND = register("red_sand", solid(0.5F, 0.5F, MapColor.COLOR_ORANGE, SoundType.SAND));
    public static final Block NETHERRACK = register("netherrack", solid(0.4F, 0.4F, MapColor.NETHER, SoundType.NETHERRACK).requiresCorrectToolForDrops());
    public static final Block SOUL_SAND = register("soul_sand", solid(0.5F, 0.5F, MapColor.COLOR_BROWN, SoundType.SOUL_SAND));
    public static final Block SOUL_SOIL = register("soul_soil", solid(0.5F, 0.5F, MapColor.COLOR_BROWN, SoundType.SOUL_SAND));
    public static final Block BLACKSTONE = register("blackstone", solid(1.5F, 6.0F, MapColor.COLOR_BLACK, SoundType.STONE).requiresCorrectToolForDrops());
    public static final Block TERRACOTTA = register("terracotta", solid(1.25F, 4.2F, MapColor.COLOR_ORANGE, SoundType.STONE).requiresCorrectToolForDrops());
    public static final Block WHITE_CONCRETE = register("white_concrete", solid(1.8F, 1.8F, MapColor.SNOW, SoundType.STONE).requiresCorrectToolForDrops());
    public static final Block SNOW_BLOCK = register("snow_block", solid(0.2F, 0.2F, MapColor.SNOW, SoundType.SNOW).requiresCorrectToolForDrops());
    /**
     * This is a full solid cube with collision. Minecraft's snow is a layered block whose shape
     * and collision follow its one to eight layers.
     */
    public static final Block SNOW = register("snow", solid(0.1F, 0.1F, MapColor.SNOW, SoundType.SNOW).replaceable().noOcclusion().requiresCorrectToolForDrops());
    public static final Block COMPOSTER = register("composter", solid(0.6F, 0.6F, MapColor.WOOD, SoundType.WOOD).noOcclusion());
    public static final Block VINE = register("vine", plant(MapColor.PLANT));
    /**
     * These are bare BushBlock subclasses, where Minecraft uses TallGrassBlock, which bone meal
     * grows into the two-block form.
     */
    public static final Block SHORT_GRASS = register("short_grass", new BushBlock(plant(MapColor.PLANT)) {});
    public static final Block FERN = register("fern", new BushBlock(plant(MapColor.PLANT)) {});
    public static final Block TALL_GRASS = register("tall_grass", tallPlant());
    public static final Block LARGE_FERN = register("large_fern", tallPlant());
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(solid(5.0F, 6.0F, MapColor.FIRE, SoundType.METAL).requiresCorrectToolForDrops()) {
        @Override
        protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 15; }
    });
    // The blocks the excavator's default config names besides those above.
    public static final Block COBBLESTONE = register("cobblestone", solid(2.0F, 6.0F, MapColor.STONE, SoundType.STONE).requiresCorrectToolForDrops());
    public static final Block MOSS_BLOCK = register("moss_block", solid(0.1F, 0.1F, MapColor.PLANT, SoundType.GRASS));
    public static final Block SANDSTONE = register("sandstone", solid(0.8F, 0.8F, MapColor.SAND, SoundType.STONE).requiresCorrectToolForDrops());
    public static final Block RED_SANDSTONE = register("red_sandstone", solid(0.8F, 0.8F, MapColor.COLOR_ORANGE, SoundType.STONE).requiresCorrectToolForDrops());
    public static final Block MUD = register("mud", solid(0.5F, 0.5F, MapColor.DIRT, SoundType.GRAVEL));
    public static final Block CLAY = register("clay", solid(0.6F, 0.6F, MapColor.STONE, SoundType.GRAVEL));
    public static final Block DIORITE = register("diorite", solid(1.5F, 6.0F, MapColor.QUARTZ, SoundType.STONE).requiresCorrectToolForDrops());
    public static final Block GRANITE = register("granite", solid(1.5F, 6.0F, MapColor.DIRT, SoundType.STONE).requiresCorrectToolForDrops());
    public static final Block ANDESITE = register("andesite", solid(1.5F, 6.0F, MapColor.STONE, SoundType.STONE).requiresCorrectToolForDrops());
    public static final Block CALCITE = register("calcite", solid(0.75F, 0.75F, MapColor.QUARTZ, SoundType.STONE).requiresCorrectToolForDrops());
    public static final Block TUFF = register("tuff", solid(1.5F, 6.0F, MapColor.DEEPSLATE, SoundType.STONE).requiresCorrectToolForDrops());
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block", solid(1.5F, 1.0F, MapColor.COLOR_BROWN, SoundType.STONE).requiresCorrectToolForDrops());
    public static final Block DEEPSLATE = register("deepslate", solid(3.0F, 6.0F, MapColor.DEEPSLATE, SoundType.DEEPSLATE).requiresCorrectToolForDrops());
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", solid(3.5F, 6.0F, MapColor.DEEPSLATE, SoundType.DEEPSLATE).requiresCorrectToolForDrops());
    public static final Block ICE = register("ice", solid(0.5F, 0.5F, MapColor.SNOW, SoundType.STONE));
    public static final Block PACKED_ICE = register("packed_ice", solid(0.5F, 0.5F, MapColor.SNOW, SoundType.STONE));
    public static final Block BLUE_ICE = register("blue_ice", solid(2.8F, 2.8F, MapColor.SNOW, SoundType.STONE));
    public static final Block OBSIDIAN = register("obsidian", solid(50.0F, 1200.0F, MapColor.COLOR_BLACK, SoundType.STONE).requiresCorrectToolForDrops());
    public static final Block MAGMA_BLOCK = register("magma_block", solid(0.5F, 0.5F, MapColor.NETHER, SoundType.STONE).requiresCorrectToolForDrops());
    public static final Block BASALT = register("basalt", solid(1.25F, 4.2F, MapColor.COLOR_BLACK, SoundType.STONE).requiresCorrectToolForDrops());
    public static final Block END_STONE = register("end_stone", solid(3.0F, 9.0F, MapColor.SAND, SoundType.STONE).requiresCorrectToolForDrops());
    // The sixteen dyed terracottas, named by their colour.
    public static final java.util.List<String> COLOURS = java.util.List.of("white", "orange", "magenta", "light_blue", "yellow", "lime", "pink",
            "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black");
    static {
        // The dyed terracottas keep no fields and all take COLOR_ORANGE, where in Minecraft each
        // colour has its own terracotta map colour.
        for (String colour : COLOURS) register(colour + "_terracotta", solid(1.25F, 4.2F, MapColor.COLOR_ORANGE, SoundType.STONE).requiresCorrectToolForDrops());
    }
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD)));
    public static final Block WATER = register("water", liquid(MapColor.WATER, Fluids.WATER.getSource(false)));
    public static final Block LAVA = register("lava", liquid(MapColor.FIRE, Fluids.LAVA.getSource(false)));

    private static Properties solid(float hardness, float resistance, MapColor color, SoundType sound) {
        return Properties.of().strength(hardness, resistance).mapColor(color).sound(sound);
    }

    private static Properties plant(MapColor color) {
        return Properties.of().mapColor(color).sound(SoundType.GRASS).noCollission().replaceable().strength(0.0F);
    }

    private static Block register(String id, Properties properties) { return register(id, new Block(properties)); }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }

    // Two blocks tall, with a lower and an upper half.
    private static Block tallPlant() {
        // Only the half property is kept. Nothing places the upper half or removes both halves
        // together, as Minecraft's DoublePlantBlock does.
        return new BushBlock(plant(MapColor.PLANT)) {
            {
                registerDefaultState(defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
            }

            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(BlockStateProperties.DOUBLE_BLOCK_HALF);
            }
        };
    }

    // A source block of the given fluid.
    private static Block liquid(MapColor color, FluidState fluid) {
        // Every state gives the same source fluid state. Minecraft's LiquidBlock has a level
        // property and maps each level to a source or flowing state.
        return new Block(Properties.of().mapColor(color).noCollission().replaceable().strength(100.0F)) {
            @Override
            protected FluidState getFluidState(BlockState state) { return fluid; }

            @Override
            protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.empty(); }
        };
    }
}
