package com.zenlatec.simplelogistics.core.registry;

import com.zenlatec.simplelogistics.content.autocrafter.AutocrafterBlock;
import com.zenlatec.simplelogistics.content.mining.drill.DrillBlock;
import com.zenlatec.simplelogistics.content.mining.excavator.ExcavatorBlock;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlock;
import com.zenlatec.simplelogistics.content.pipes.block.IronPipeBlock;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.content.pipes.blockentity.CopperPipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.blockentity.DiamondPipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.blockentity.GoldenPipeBlockEntity;
import com.zenlatec.simplelogistics.content.radar.RadarBlock;
import com.zenlatec.simplelogistics.content.radar.RadarMonitorBlock;
import com.zenlatec.simplelogistics.content.turret.TurretBlock;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Every block here also gets a plain BlockItem of the same id in ModItems.ITEMS; nothing else
 * registers block items. Datagen gives each entry of BLOCKS a loot table, so only real blocks
 * belong here.
 */
public class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("simplelogistics");

    /**
     * The float multiplies crafting time, so each tier halves it: 1.0, 0.5, 0.25.
     */
    public static final DeferredBlock<AutocrafterBlock> AUTOCRAFTER_1 = registerBlock("autocrafter_1", () -> new AutocrafterBlock(machine(), 1.0F));
    public static final DeferredBlock<AutocrafterBlock> AUTOCRAFTER_2 = registerBlock("autocrafter_2", () -> new AutocrafterBlock(machine(), 0.5F));
    public static final DeferredBlock<AutocrafterBlock> AUTOCRAFTER_3 = registerBlock("autocrafter_3", () -> new AutocrafterBlock(machine(), 0.25F));

    // Machines whose models are not full cubes, or whose moving parts are drawn by a renderer
    public static final DeferredBlock<DrillBlock> DRILL = registerBlock("drill", () -> new DrillBlock(machine().noOcclusion()));
    public static final DeferredBlock<ExcavatorBlock> EXCAVATOR = registerBlock("excavator", () -> new ExcavatorBlock(machine().noOcclusion()));
    public static final DeferredBlock<RadarBlock> RADAR = registerBlock("radar", () -> new RadarBlock(machine().noOcclusion()));
    public static final DeferredBlock<RadarMonitorBlock> RADAR_MONITOR = registerBlock("radar_monitor", () -> new RadarMonitorBlock(machine().noOcclusion()));
    public static final DeferredBlock<TurretBlock> TURRET = registerBlock("turret", () -> new TurretBlock(machine().noOcclusion()));

    /**
     * The ids matter: PipeGraphManager maps each id to its configured speed. Each tier makes its
     * own block entity type, since a type is valid only on its own block; PipeBlock itself makes
     * the oak one.
     */
    public static final DeferredBlock<PipeBlock> OAK_PIPE = registerBlock("oak_pipe", () -> new PipeBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.0F).sound(SoundType.WOOD)));
    public static final DeferredBlock<PipeBlock> COPPER_PIPE = registerBlock("copper_pipe", () -> new PipeBlock(metalPipe(SoundType.COPPER)) {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new CopperPipeBlockEntity(pos, state); }
    });
    public static final DeferredBlock<IronPipeBlock> IRON_PIPE = registerBlock("iron_pipe", () -> new IronPipeBlock(metalPipe(SoundType.METAL)));
    public static final DeferredBlock<PipeBlock> GOLDEN_PIPE = registerBlock("golden_pipe", () -> new PipeBlock(metalPipe(SoundType.METAL)) {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new GoldenPipeBlockEntity(pos, state); }
    });
    public static final DeferredBlock<PipeBlock> DIAMOND_PIPE = registerBlock("diamond_pipe", () -> new PipeBlock(metalPipe(SoundType.METAL)) {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new DiamondPipeBlockEntity(pos, state); }
    });

    /**
     * Hardness, sound and map colour of the surface ore follow its base block and ore type.
     */
    public static final DeferredBlock<SurfaceOreBlock> SURFACE_ORE = registerBlock("surface_ore", () -> new SurfaceOreBlock(
            BlockBehaviour.Properties.of().strength(1.0F)));
    public static final DeferredBlock<Block> SULFUR_ORE = registerBlock("sulfur_ore", () -> new Block(
            BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_ORE)));
    public static final DeferredBlock<Block> DEEPSLATE_SULFUR_ORE = registerBlock("deepslate_sulfur_ore", () -> new Block(
            BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_IRON_ORE)));

    private static BlockBehaviour.Properties machine() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.5F).sound(SoundType.METAL);
    }

    private static BlockBehaviour.Properties metalPipe(SoundType sound) {
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(2.0F).sound(sound);
    }

    private static <T extends Block> DeferredBlock<T> registerBlock(String name, Supplier<T> block) {
        DeferredBlock<T> registered = BLOCKS.register(name, block);
        ModItems.ITEMS.register(name, () -> new BlockItem(registered.get(), new Item.Properties()));
        return registered;
    }

    /**
     * Called before ModItems.register, so the block items above are already queued in ITEMS when
     * that register is attached.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
