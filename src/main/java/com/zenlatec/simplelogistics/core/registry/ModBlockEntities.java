/*
 * Declares the mod's block entity types in a NeoForge DeferredRegister under the "simplelogistics"
 * namespace. Each entry is a supplier that pairs a block entity constructor with the blocks
 * allowed to host it. The types are built only when the block entity type registry event fires. By
 * then the ModBlocks holders they read are filled in, because blocks register before block entity
 * types. register must attach the register to the mod event bus before that event fires, or every
 * holder here stays empty.
 */
package com.zenlatec.simplelogistics.core.registry;

import com.zenlatec.simplelogistics.content.autocrafter.AutocrafterBlockEntity;
import com.zenlatec.simplelogistics.content.mining.drill.DrillBlockEntity;
import com.zenlatec.simplelogistics.content.mining.excavator.ExcavatorBlockEntity;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.blockentity.CopperPipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.blockentity.DiamondPipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.blockentity.GoldenPipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.blockentity.IronPipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.blockentity.OakPipeBlockEntity;
import com.zenlatec.simplelogistics.content.radar.RadarBlockEntity;
import com.zenlatec.simplelogistics.content.radar.RadarMonitorBlockEntity;
import com.zenlatec.simplelogistics.content.turret.TurretBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    /**
     * Each entry below ends up with the id simplelogistics:<name>, so renaming a string changes
     * saved block entity ids.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "simplelogistics");

    /**
     * Touching BLOCK_ENTITIES loads the class and runs every static field initializer, including
     * those written below this method, so all entries are queued before the register is attached.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }

    /**
     * One type covers all three autocrafter tiers, so a block of any tier gets an
     * AutocrafterBlockEntity; build(null) supplies no data fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AutocrafterBlockEntity>> AUTOCRAFTER_BE = BLOCK_ENTITIES.register("autocrafter_be", () -> BlockEntityType.Builder.of(
            AutocrafterBlockEntity::new, new Block[]{ModBlocks.AUTOCRAFTER_1.get(), ModBlocks.AUTOCRAFTER_2.get(), ModBlocks.AUTOCRAFTER_3.get()}).build(null));
    /**
     * This field is typed as a plain Supplier, so callers get only get() and not the holder's id
     * or key, unlike the DeferredHolder fields.
     */
    public static final Supplier<BlockEntityType<OakPipeBlockEntity>> OAK_PIPE_BE = BLOCK_ENTITIES.register("oak_pipe_be",
            () -> BlockEntityType.Builder.of(OakPipeBlockEntity::new, ModBlocks.OAK_PIPE.get()).build(null));
    public static final Supplier<BlockEntityType<CopperPipeBlockEntity>> COPPER_PIPE_BE = BLOCK_ENTITIES.register("copper_pipe_be",
            () -> BlockEntityType.Builder.of(CopperPipeBlockEntity::new, ModBlocks.COPPER_PIPE.get()).build(null));
    /**
     * The block list is read inside the lambda, so ModBlocks.IRON_PIPE is not resolved until the
     * registry event.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<IronPipeBlockEntity>> IRON_PIPE_BE = BLOCK_ENTITIES.register("iron_pipe_be",
            () -> BlockEntityType.Builder.of(IronPipeBlockEntity::new, ModBlocks.IRON_PIPE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DiamondPipeBlockEntity>> DIAMOND_PIPE_BE = BLOCK_ENTITIES.register("diamond_pipe_be",
            () -> BlockEntityType.Builder.of(DiamondPipeBlockEntity::new, ModBlocks.DIAMOND_PIPE.get()).build(null));
    /**
     * Copper and golden pipes use the Supplier typing like the oak pipe; the iron and diamond
     * pipes keep the full DeferredHolder.
     */
    public static final Supplier<BlockEntityType<GoldenPipeBlockEntity>> GOLDEN_PIPE_BE = BLOCK_ENTITIES.register("golden_pipe_be",
            () -> BlockEntityType.Builder.of(GoldenPipeBlockEntity::new, ModBlocks.GOLDEN_PIPE.get()).build(null));
    /**
     * A block entity of this type can only be placed on ModBlocks.DRILL, since that is the only
     * valid block given.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DrillBlockEntity>> DRILL_BE = BLOCK_ENTITIES.register("drill_be",
            () -> BlockEntityType.Builder.of(DrillBlockEntity::new, ModBlocks.DRILL.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ExcavatorBlockEntity>> EXCAVATOR_BE = BLOCK_ENTITIES.register("excavator_be",
            () -> BlockEntityType.Builder.of(ExcavatorBlockEntity::new, ModBlocks.EXCAVATOR.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TurretBlockEntity>> TURRET_BE = BLOCK_ENTITIES.register("turret_be",
            () -> BlockEntityType.Builder.of(TurretBlockEntity::new, ModBlocks.TURRET.get()).build(null));
    /**
     * The surface ore block gets a block entity too, so each placed one can carry its own state.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SurfaceOreBlockEntity>> SURFACE_ORE_BE = BLOCK_ENTITIES.register("surface_ore_be",
            () -> BlockEntityType.Builder.of(SurfaceOreBlockEntity::new, ModBlocks.SURFACE_ORE.get()).build(null));
    /**
     * Radar and radar monitor have separate types, so a lookup for one type never matches the
     * other block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadarBlockEntity>> RADAR_BE = BLOCK_ENTITIES.register("radar_be",
            () -> BlockEntityType.Builder.of(RadarBlockEntity::new, ModBlocks.RADAR.get()).build(null));
    /**
     * The constructor reference must accept the position and block state, which is what
     * BlockEntityType.Builder.of expects.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadarMonitorBlockEntity>> RADAR_MONITOR_BE = BLOCK_ENTITIES.register("radar_monitor_be",
            () -> BlockEntityType.Builder.of(RadarMonitorBlockEntity::new, ModBlocks.RADAR_MONITOR.get()).build(null));
}
