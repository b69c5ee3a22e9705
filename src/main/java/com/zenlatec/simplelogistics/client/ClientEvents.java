/*
 * Connects the mod's client side to NeoForge. Mod-bus handlers register menu screens, the group
 * key, HUD layers, block entity and entity renderers, standalone models, model wrappers, color
 * handlers and particle extensions. Client setup attaches the tick, key and logout listeners to
 * the game bus by hand. Each tick drives the Xaero map integration when that mod is loaded and the
 * client pipe network while a level exists. Logout resets debug counters and clears group
 * attribute caches. Surface ore and covered pipes take their tint and particles from another block
 * state: the ore's base type, or the pipe's cover block.
 */
package com.zenlatec.simplelogistics.client;

import com.zenlatec.simplelogistics.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.client.gui.config.ConfigScreen;
import com.zenlatec.simplelogistics.client.model.SurfaceOreBakedModel;
import com.zenlatec.simplelogistics.client.overlay.DebugOverlay;
import com.zenlatec.simplelogistics.client.overlay.DrillOverlay;
import com.zenlatec.simplelogistics.client.overlay.ExcavatorOverlay;
import com.zenlatec.simplelogistics.client.overlay.WrenchOverlay;
import com.zenlatec.simplelogistics.client.renderer.AutocrafterRenderer;
import com.zenlatec.simplelogistics.client.renderer.DrillRenderer;
import com.zenlatec.simplelogistics.client.renderer.PipeRenderer;
import com.zenlatec.simplelogistics.client.renderer.RadarMonitorRenderer;
import com.zenlatec.simplelogistics.client.renderer.RadarRenderer;
import com.zenlatec.simplelogistics.client.renderer.TurretProjectileRenderer;
import com.zenlatec.simplelogistics.client.renderer.TurretRenderer;
import com.zenlatec.simplelogistics.client.screen.AutocrafterScreen;
import com.zenlatec.simplelogistics.client.screen.DrillScreen;
import com.zenlatec.simplelogistics.client.screen.ExcavatorScreen;
import com.zenlatec.simplelogistics.client.screen.GroupScreen;
import com.zenlatec.simplelogistics.client.screen.PipeFilterScreen;
import com.zenlatec.simplelogistics.client.screen.RadarMonitorScreen;
import com.zenlatec.simplelogistics.client.screen.RadarScreen;
import com.zenlatec.simplelogistics.client.screen.TagInspectorScreen;
import com.zenlatec.simplelogistics.client.screen.TurretScreen;
import com.zenlatec.simplelogistics.compat.xaeros.XaeroRadarMap;
import com.zenlatec.simplelogistics.registry.ModBlockEntities;
import com.zenlatec.simplelogistics.registry.ModBlocks;
import com.zenlatec.simplelogistics.registry.ModEntities;
import com.zenlatec.simplelogistics.registry.ModMenuTypes;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

@EventBusSubscriber(modid = "simplelogistics", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientEvents {
    /**
     * Key binding to open the group membership management screen.
     * Default key: apostrophe (GLFW key code 39)
     */
    public static final KeyMapping OPEN_GROUP_MENU = new KeyMapping(
            "key.simplelogistics.open_groups",
            InputConstants.Type.KEYSYM,
            39,
            "key.categories.simplelogistics"
    );

    /**
     * Per-tick client updates for the map integration and pipe networks.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        // Tick the map system every client tick
        if (ModList.get().isLoaded("xaeroworldmap")) {
            // The isLoaded guard means XaeroRadarMap is only reached when the xaeroworldmap mod is
            // present.
            XaeroRadarMap.tick();
        }
        
        // Client-side pipe network tick
        if (Minecraft.getInstance().level != null) {
            // The level is null outside a world, for example on the title screen, so the pipe
            // network is ticked only while a client level exists to pass in.
            com.zenlatec.simplelogistics.pipenetwork.PipeNetwork.clientTick(Minecraft.getInstance().level);
        }
    }

    /**
     * Binds each mod menu type to the constructor of its screen. A new menu type needs its own
     * line here so the client can build a screen when the server opens that menu.
     */
    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenuTypes.AUTOCRAFTER_MENU.get(), (menu, inv, title) -> new AutocrafterScreen(menu, inv, title));
        event.register(ModMenuTypes.TURRET_MENU.get(), (menu, inv, title) -> new TurretScreen(menu, inv, title));
        event.register(ModMenuTypes.PIPE_FILTER_MENU.get(), (menu, inv, title) -> new PipeFilterScreen(menu, inv, title));
        event.register(ModMenuTypes.TAG_INSPECTOR_MENU.get(), (menu, inv, title) -> new TagInspectorScreen(menu, inv, title));
        event.register(ModMenuTypes.DRILL_MENU.get(), (menu, inv, title) -> new DrillScreen(menu, inv, title));
        event.register(ModMenuTypes.RADAR_MENU.get(), (menu, inv, title) -> new RadarScreen(menu, inv, title));
        event.register(ModMenuTypes.RADAR_MONITOR_MENU.get(), (menu, inv, title) -> new RadarMonitorScreen(menu, inv, title));
        event.register(ModMenuTypes.EXCAVATOR_MENU.get(), (menu, inv, title) -> new ExcavatorScreen(menu, inv, title));
    }

    /**
     * Register the config screen factory.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // These three listeners are game-bus events, not mod-bus events, so they are attached here
        // once during client setup. Without these lines the methods never run, and adding them a
        // second time would make each one run twice per event.
        NeoForge.EVENT_BUS.addListener(ClientEvents::onClientTick);
        NeoForge.EVENT_BUS.addListener(ClientEvents::onKeyInput);
        NeoForge.EVENT_BUS.addListener(ClientEvents::onClientLogout);
        // The factory ignores the mod container and builds a ConfigScreen with the calling screen
        // as its parent. This lets NeoForge's mod list open the mod's config.
        ModLoadingContext.get().registerExtensionPoint(
                IConfigScreenFactory.class,
                () -> (modContainer, parent) -> new ConfigScreen(parent)
        );
    }

    /**
     * Register the "open groups" key binding.
     */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Registering the mapping puts it in the controls menu and lets consumeClick in onKeyInput
        // see its presses.
        event.register(OPEN_GROUP_MENU);
    }

    /**
     * Handle the group menu key press (open group menu only if not in menu).
     */
    public static void onKeyInput(InputEvent.Key event) {
        // Because of the && short-circuit, consumeClick is only evaluated when no screen is open.
        // The group screen therefore never replaces an open menu. Each call consumes one queued
        // click.
        if (Minecraft.getInstance().screen == null && OPEN_GROUP_MENU.consumeClick()) {
            Minecraft.getInstance().setScreen(new GroupScreen());
        }
    }

    /**
     * Clear client caches when the player logs out of the world.
     */
    public static void onClientLogout(
            net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
        // Reset debug state
        ClientDebugState.active = false;
        // The counters are zeroed so the next world does not start with figures left from the
        // previous session.
        ClientDebugState.slotsIterated = 0;
        ClientDebugState.untrustedCount = 0;
        // Group membership caches are dropped on logout so data from one server is not reused when
        // joining another.
        com.zenlatec.simplelogistics.pipenetwork.attributes.InGroupAttribute.clearCaches();
    }

    /**
     * Register GUI layers, all above the hotbar.
     * Call order here = render order (last registered gets drawn on top).
     */
    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // Wrench mode indicator
        event.registerAbove(VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("simplelogistics", "wrench_mode_overlay"),
                WrenchOverlay.HUD_WRENCH_MODE);

        // Debug overlay
        event.registerAbove(VanillaGuiLayers.HOTBAR,
                DebugOverlay.HUD_DEBUG_OVERLAY,
                DebugOverlay.INSTANCE);

        // Drill preview
        event.registerAbove(VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("simplelogistics", "drill_preview_overlay"),
                DrillOverlay.HUD_DRILL_PREVIEW);

        // Registered last, so the excavator preview draws over the drill preview, the debug
        // overlay and the wrench indicator.
        event.registerAbove(VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("simplelogistics", "excavator_preview_overlay"),
                ExcavatorOverlay.HUD_EXCAVATOR_PREVIEW);
    }

    /**
     * All five pipe block entity types share PipeRenderer, and the turret projectile gets an
     * entity renderer rather than a block entity renderer.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.OAK_PIPE_BE.get(), PipeRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.COPPER_PIPE_BE.get(), PipeRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.IRON_PIPE_BE.get(), PipeRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.GOLDEN_PIPE_BE.get(), PipeRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.DIAMOND_PIPE_BE.get(), PipeRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.AUTOCRAFTER_BE.get(), AutocrafterRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.DRILL_BE.get(), DrillRenderer::new);
        // The excavator reuses DrillRenderer instead of having a renderer of its own.
        event.registerBlockEntityRenderer(ModBlockEntities.EXCAVATOR_BE.get(), DrillRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.TURRET_BE.get(), TurretRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.RADAR_BE.get(), RadarRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.RADAR_MONITOR_BE.get(), RadarMonitorRenderer::new);
        event.registerEntityRenderer(ModEntities.TURRET_PROJECTILE.get(), TurretProjectileRenderer::new);
    }

    /**
     * These models belong to no block state, so they must be registered here to be baked at all.
     * Renderers must look them up with the same id and the "standalone" variant.
     */
    @SubscribeEvent
    public static void onRegisterAdditional(ModelEvent.RegisterAdditional event) {
        event.register(new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/drill_bit"), "standalone"));
        event.register(new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/ore_rocks_low"), "standalone"));
        event.register(new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/ore_rocks_medium"), "standalone"));
        event.register(new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/ore_rocks_high"), "standalone"));
        event.register(new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/radar_antenna"), "standalone"));
        event.register(new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/radar_monitor_antenna"), "standalone"));
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Supplies the turret's model layer, built by createBodyLayer, under LAYER_LOCATION so it
        // can be baked from that key.
        event.registerLayerDefinition(com.zenlatec.simplelogistics.client.model.TurretModel.LAYER_LOCATION,
                com.zenlatec.simplelogistics.client.model.TurretModel::createBodyLayer);
    }

    /**
     * Wraps the surface ore and pipe models with their dynamic baked models.
     */
    @SubscribeEvent
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // put is only called for keys already in the map, so it replaces values without adding or
        // removing keys while the key set is being iterated.
        for (ModelResourceLocation mrl : event.getModels().keySet()) {
            // Only this mod's models are considered, so models from vanilla and other mods are
            // left untouched.
            if (mrl.id().getNamespace().equals("simplelogistics")) {
                String path = mrl.id().getPath();
                // The variant is held apart from the id, so an exact path match wraps every
                // block-state variant of surface_ore that has this id.
                if (path.equals("surface_ore")) {
                    BakedModel originalModel = event.getModels().get(mrl);
                    // The instanceof check stops a model that is already wrapped from being
                    // wrapped again.
                    if (originalModel != null && !(originalModel instanceof SurfaceOreBakedModel)) {
                        event.getModels().put(mrl, new SurfaceOreBakedModel(originalModel));
                    }
                }
                // Any id in this namespace whose path ends in "_pipe" is wrapped, for example
                // "oak_pipe" or "diamond_pipe". A new block named that way is wrapped without any
                // change here.
                if (path.endsWith("_pipe")) {
                    BakedModel originalModel = event.getModels().get(mrl);
                    if (originalModel != null && !(originalModel instanceof com.zenlatec.simplelogistics.client.model.PipeBakedModel)) {
                        event.getModels().put(mrl, new com.zenlatec.simplelogistics.client.model.PipeBakedModel(originalModel));
                    }
                }
            }
        }
    }

    /**
     * Color handlers return an RGB int per tint index. -1 is the usual value for no tint.
     */
    @SubscribeEvent
    public static void onRegisterBlockColors(RegisterColorHandlersEvent.Block event) {
        // Ore type color (Tint Index 1)
        event.register((state, world, pos, tintIndex) -> {
            // Tint index 1 is checked first, so on faces tagged with it the ore type's color takes
            // priority over the base block.
            if (tintIndex == 1 && state.hasProperty(com.zenlatec.simplelogistics.block.SurfaceOreBlock.ORE_TYPE)) {
                return state.getValue(com.zenlatec.simplelogistics.block.SurfaceOreBlock.ORE_TYPE).getColor();
            }
            // Otherwise defer to the base block's color
            if (world != null && pos != null && state.hasProperty(com.zenlatec.simplelogistics.block.SurfaceOreBlock.BASE_TYPE)) {
                // Other tint indexes defer to the base type's own color handler with the same
                // world, position and tint index. Biome-dependent bases such as grass therefore
                // keep their local tint. This needs a non-null world and position.
                net.minecraft.world.level.block.state.BlockState baseState = state.getValue(com.zenlatec.simplelogistics.block.SurfaceOreBlock.BASE_TYPE).getDefaultState();
                return net.minecraft.client.Minecraft.getInstance().getBlockColors().getColor(baseState, world, pos, tintIndex);
            }
            // No world or position (or no BASE_TYPE property) leaves the face untinted.
            return -1;
        }, ModBlocks.SURFACE_ORE.get());

        // Cover block coloring for Pipes
        event.register((state, world, pos, tintIndex) -> {
            // Without a world and position the block entity cannot be found, so the pipe is left
            // untinted.
            if (world != null && pos != null) {
                var be = world.getBlockEntity(pos);
                // A pipe with a cover block is tinted by the cover's own handler, so a covered
                // pipe matches the block it imitates.
                if (be instanceof PipeBlockEntity pipe && pipe.getCoverBlock() != null) {
                    return net.minecraft.client.Minecraft.getInstance().getBlockColors().getColor(pipe.getCoverBlock(), world, pos, tintIndex);
                }
            }
            return -1;
        }, ModBlocks.OAK_PIPE.get(), ModBlocks.COPPER_PIPE.get(), ModBlocks.IRON_PIPE.get(), ModBlocks.GOLDEN_PIPE.get(), ModBlocks.DIAMOND_PIPE.get());
    }

    @SubscribeEvent
    public static void onRegisterItemColors(RegisterColorHandlersEvent.Item event) {
        // Static colors for the surface ore item (no world available in inventory)
        event.register((stack, tintIndex) -> {
            if (tintIndex == 1) return 0xD8AF93; // Flat color for the ore
            // GrassColor.get takes temperature 0.5 and downfall 1.0 to sample the grass color map,
            // because an item stack has no biome to read.
            if (tintIndex == 0) return net.minecraft.world.level.GrassColor.get(0.5, 1.0); // Common biome color for grass
            return -1;
        }, ModBlocks.SURFACE_ORE.get());
    }

    @SubscribeEvent
    public static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        // Breaking and hitting surface ore spawn the base block's particles instead of the ore's
        // own.
        event.registerBlock(new net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions() {
            @Override
            public boolean addDestroyEffects(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.client.particle.ParticleEngine manager) {
                // Returning true tells the particle engine the effects were handled, so its
                // default breaking particles are skipped.
                if (state.hasProperty(com.zenlatec.simplelogistics.block.SurfaceOreBlock.BASE_TYPE)) {
                    manager.destroy(pos, state.getValue(com.zenlatec.simplelogistics.block.SurfaceOreBlock.BASE_TYPE).getDefaultState());
                    return true; 
                }
                // With no BASE_TYPE property, false lets the default destroy particles run.
                return false;
            }

            @Override
            public boolean addHitEffects(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level, net.minecraft.world.phys.HitResult target, net.minecraft.client.particle.ParticleEngine manager) {
                // Only a block hit carries the position and face needed to place the particle.
                if (target instanceof net.minecraft.world.phys.BlockHitResult blockTarget) {
                    net.minecraft.core.BlockPos pos = blockTarget.getBlockPos();
                    if (state.hasProperty(com.zenlatec.simplelogistics.block.SurfaceOreBlock.BASE_TYPE)) {
                        net.minecraft.world.level.block.state.BlockState base = state.getValue(com.zenlatec.simplelogistics.block.SurfaceOreBlock.BASE_TYPE).getDefaultState();
                        net.minecraft.core.Direction side = blockTarget.getDirection();
                        net.minecraft.util.RandomSource random = level.random;

                        int x = pos.getX();
                        int y = pos.getY();
                        int z = pos.getZ();
                        // Shape bounds are local to the block, usually between 0 and 1 on each
                        // axis.
                        net.minecraft.world.phys.AABB aabb = base.getShape(level, pos).bounds();
                        // Each axis is placed randomly inside the shape with a 0.1 margin on both
                        // sides. For a full block at x=10 this gives 10 + r*0.8 + 0.1, which lies
                        // between 10.1 and 10.9.
                        double d0 = (double) x + random.nextDouble() * (aabb.maxX - aabb.minX - (double) 0.2F) + (double) 0.1F + aabb.minX;
                        double d1 = (double) y + random.nextDouble() * (aabb.maxY - aabb.minY - (double) 0.2F) + (double) 0.1F + aabb.minY;
                        double d2 = (double) z + random.nextDouble() * (aabb.maxZ - aabb.minZ - (double) 0.2F) + (double) 0.1F + aabb.minZ;
                        // The axis of the hit face is then snapped 0.1 outside that face. For
                        // example, UP on a full block at y=64 gives d1 = 65.1, so the particle
                        // starts just above the block.
                        if (side == net.minecraft.core.Direction.DOWN) d1 = (double) y + aabb.minY - (double) 0.1F;
                        if (side == net.minecraft.core.Direction.UP) d1 = (double) y + aabb.maxY + (double) 0.1F;
                        if (side == net.minecraft.core.Direction.NORTH) d2 = (double) z + aabb.minZ - (double) 0.1F;
                        if (side == net.minecraft.core.Direction.SOUTH) d2 = (double) z + aabb.maxZ + (double) 0.1F;
                        if (side == net.minecraft.core.Direction.WEST) d0 = (double) x + aabb.minX - (double) 0.1F;
                        if (side == net.minecraft.core.Direction.EAST) d0 = (double) x + aabb.maxX + (double) 0.1F;

                        // The particle has zero starting velocity and takes its texture from the
                        // base state. The cast relies on these hooks being given the client's
                        // level.
                        var p = new net.minecraft.client.particle.TerrainParticle((net.minecraft.client.multiplayer.ClientLevel) level, d0, d1, d2, 0.0D, 0.0D, 0.0D, base, pos);
                        // The sprite is chosen again with the block position, so the texture can
                        // depend on where the block is.
                        p.updateSprite(base, pos);
                        // setPower(0.2) scales the particle's motion down, and scale(0.6) makes it
                        // smaller than a default particle.
                        p.setPower(0.2F);
                        p.scale(0.6F);
                        manager.add(p);
                        // One particle is spawned per hit. Returning true suppresses the default
                        // hit particle.
                        return true;
                    }
                }
                // Non-block hits and states without BASE_TYPE fall back to the default hit
                // effects.
                return false;
            }
        }, ModBlocks.SURFACE_ORE.get());

        // Pipes with a cover block show the cover block's particles
        net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions pipeExtensions = new net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions() {
            @Override
            public boolean addDestroyEffects(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.client.particle.ParticleEngine manager) {
                // The cover is read from the block entity, not the block state. A pipe without a
                // cover returns false and keeps its default particles.
                if (level.getBlockEntity(pos) instanceof PipeBlockEntity pipe && pipe.getCoverBlock() != null) {
                    manager.destroy(pos, pipe.getCoverBlock());
                    return true;
                }
                return false;
            }

            @Override
            public boolean addHitEffects(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level, net.minecraft.world.phys.HitResult target, net.minecraft.client.particle.ParticleEngine manager) {
                if (target instanceof net.minecraft.world.phys.BlockHitResult blockTarget) {
                    net.minecraft.core.BlockPos pos = blockTarget.getBlockPos();
                    if (level.getBlockEntity(pos) instanceof PipeBlockEntity pipe && pipe.getCoverBlock() != null) {
                        net.minecraft.world.level.block.state.BlockState cover = pipe.getCoverBlock();
                        net.minecraft.core.Direction side = blockTarget.getDirection();
                        net.minecraft.util.RandomSource random = level.random;

                        int x = pos.getX();
                        int y = pos.getY();
                        int z = pos.getZ();
                        // Uses the cover's shape at the pipe's position, so particles fit the
                        // cover's outline rather than the pipe's.
                        net.minecraft.world.phys.AABB aabb = cover.getShape(level, pos).bounds();
                        double d0 = (double) x + random.nextDouble() * (aabb.maxX - aabb.minX - (double) 0.2F) + (double) 0.1F + aabb.minX;
                        double d1 = (double) y + random.nextDouble() * (aabb.maxY - aabb.minY - (double) 0.2F) + (double) 0.1F + aabb.minY;
                        double d2 = (double) z + random.nextDouble() * (aabb.maxZ - aabb.minZ - (double) 0.2F) + (double) 0.1F + aabb.minZ;
                        if (side == net.minecraft.core.Direction.DOWN) d1 = (double) y + aabb.minY - (double) 0.1F;
                        if (side == net.minecraft.core.Direction.UP) d1 = (double) y + aabb.maxY + (double) 0.1F;
                        if (side == net.minecraft.core.Direction.NORTH) d2 = (double) z + aabb.minZ - (double) 0.1F;
                        if (side == net.minecraft.core.Direction.SOUTH) d2 = (double) z + aabb.maxZ + (double) 0.1F;
                        if (side == net.minecraft.core.Direction.WEST) d0 = (double) x + aabb.minX - (double) 0.1F;
                        if (side == net.minecraft.core.Direction.EAST) d0 = (double) x + aabb.maxX + (double) 0.1F;

                        // This placement repeats the surface ore logic, with the cover state
                        // taking the place of the base state.
                        var p = new net.minecraft.client.particle.TerrainParticle((net.minecraft.client.multiplayer.ClientLevel) level, d0, d1, d2, 0.0D, 0.0D, 0.0D, cover, pos);
                        p.updateSprite(cover, pos);
                        p.setPower(0.2F);
                        p.scale(0.6F);
                        manager.add(p);
                        return true;
                    }
                }
                return false;
            }
        };

        // One extension instance serves all five pipe blocks, because it reads the cover only from
        // the block entity at the given position.
        event.registerBlock(pipeExtensions, ModBlocks.OAK_PIPE.get(), ModBlocks.COPPER_PIPE.get(), ModBlocks.IRON_PIPE.get(), ModBlocks.GOLDEN_PIPE.get(), ModBlocks.DIAMOND_PIPE.get());
    }
}
