/*
 * Connects the mod's client side to NeoForge. Handlers on the game bus run per-tick work and key
 * shortcuts, clear client caches on logout, and route inventory-screen rendering and input to the
 * player crafting widget. The nested mod-bus class registers screens, key mappings, HUD layers,
 * renderers, models, tint handlers and particle overrides while the game loads. The two static key
 * mappings are registered on the mod bus and then polled in onKeyInput.
 * PlayerCraftingState.shouldOpenNext links the crafting shortcut to onScreenInitPost: the flag is
 * set before the inventory opens and is read and cleared when that screen initialises.
 */
package com.zenlatec.simplelogistics.core.client;

import com.zenlatec.simplelogistics.content.autocrafter.client.AutocrafterRenderer;
import com.zenlatec.simplelogistics.content.autocrafter.client.AutocrafterScreen;
import com.zenlatec.simplelogistics.content.autocrafter.client.ItemRasterizerCache;
import com.zenlatec.simplelogistics.content.compat.xaeros.XaeroRadarMap;
import com.zenlatec.simplelogistics.content.group.client.GroupScreen;
import com.zenlatec.simplelogistics.content.mining.drill.client.DrillOverlay;
import com.zenlatec.simplelogistics.content.mining.drill.client.DrillRenderer;
import com.zenlatec.simplelogistics.content.mining.drill.client.DrillScreen;
import com.zenlatec.simplelogistics.content.mining.excavator.client.ExcavatorOverlay;
import com.zenlatec.simplelogistics.content.mining.excavator.client.ExcavatorScreen;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBaseType;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlock;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreType;
import com.zenlatec.simplelogistics.content.mining.surfaceore.client.SurfaceOreBakedModel;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.client.PipeModelLoader;
import com.zenlatec.simplelogistics.content.pipes.client.PipeRenderer;
import com.zenlatec.simplelogistics.content.pipes.filter.client.PipeFilterScreen;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeNetwork;
import com.zenlatec.simplelogistics.content.pipewrench.client.WrenchOverlay;
import com.zenlatec.simplelogistics.content.playercrafting.client.PlayerCraftingHUDOverlay;
import com.zenlatec.simplelogistics.content.playercrafting.client.PlayerCraftingState;
import com.zenlatec.simplelogistics.content.radar.client.RadarMonitorRenderer;
import com.zenlatec.simplelogistics.content.radar.client.RadarRenderer;
import com.zenlatec.simplelogistics.content.taginspector.client.TagInspectorScreen;
import com.zenlatec.simplelogistics.content.turret.client.TurretModel;
import com.zenlatec.simplelogistics.content.turret.client.TurretProjectileRenderer;
import com.zenlatec.simplelogistics.content.turret.client.TurretRenderer;
import com.zenlatec.simplelogistics.core.debug.client.ClientDebugState;
import com.zenlatec.simplelogistics.core.debug.client.DebugOverlay;
import com.zenlatec.simplelogistics.core.registry.ModBlockEntities;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModMenuTypes;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Primary event listener for client-side logic, handling registration of rendering assets,
 * input handling (keybinds), screen integration, and configuration access.
 */
@EventBusSubscriber(modid = "simplelogistics", value = Dist.CLIENT)
public class ClientEvents {

    /**
     * Key mapping with a fixed default key code in the mod's key category. consumeClick reports
     * presses only once this mapping has been registered in onRegisterKeyMappings.
     */
    public static final KeyMapping OPEN_GROUP_MENU = new KeyMapping(
            "key.simplelogistics.open_groups",
            InputConstants.Type.KEYSYM,
            39,
            "key.categories.simplelogistics");

    /**
     * The default key is InputConstants.UNKNOWN, so this shortcut does nothing until the player
     * binds a key in the controls menu. The inventory button added in onScreenInitPost opens the
     * same panel without a binding.
     */
    public static final KeyMapping OPEN_PLAYER_CRAFTING = new KeyMapping(
            "key.simplelogistics.open_player_crafting",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            "key.categories.simplelogistics");

    /**
     * Manages client-side tick cycles for pipe networks and global caches.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // The map compat tick runs only when a mod with the id xaeroworldmap is loaded; otherwise
        // XaeroRadarMap is not called at all.
        if (ModList.get().isLoaded("xaeroworldmap")) {
            XaeroRadarMap.tick();
        }

        // mc.level is null whenever no world is loaded, for example on the title screen. Pipe
        // networks and the item selection cache both need a level, so both are skipped then.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level != null) {
            // Advances client-side pipe network state once per client tick, using the current
            // client level.
            PipeNetwork.clientTick(mc.level);

            // The item selection cache is filled a step at a time, one tickCache call per tick.
            // Once isCacheComplete reports true, the calls stop.
            if (!com.zenlatec.simplelogistics.core.client.ui.ItemSelectionOverlay.isCacheComplete) {
                com.zenlatec.simplelogistics.core.client.ui.ItemSelectionOverlay.tickCache(mc);
            }
        }

        // Rasterizer work runs outside the level check, so it continues with no world loaded.
        // Queued jobs are processed first, and cleanup runs after them.
        ItemRasterizerCache.processPending();
        ItemRasterizerCache.tickCleanup();
    }

    /**
     * Processes key input events to trigger UI actions.
     */
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // Shortcuts act only when no screen is open, so pressing a bound key inside a menu or chat
        // box does not open a new screen. consumeClick takes one queued press from the mapping.
        if (net.minecraft.client.Minecraft.getInstance().screen == null) {
            // Because of the else-if, each key event serves at most one shortcut. If both mappings
            // have queued presses, the crafting press stays queued until a later key event.
            if (OPEN_GROUP_MENU.consumeClick()) {
                net.minecraft.client.Minecraft.getInstance().setScreen(new GroupScreen());
            } else if (OPEN_PLAYER_CRAFTING.consumeClick()) {
                // The flag must be set before setScreen. onScreenInitPost reads it during the new
                // inventory screen's init, makes the crafting widget visible, and clears the flag.
                // Without it, that init would hide the widget.
                com.zenlatec.simplelogistics.content.playercrafting.client.PlayerCraftingState.shouldOpenNext = true;
                net.minecraft.client.Minecraft.getInstance().setScreen(new net.minecraft.client.gui.screens.inventory.InventoryScreen(net.minecraft.client.Minecraft.getInstance().player));
            }
        }
    }

    /**
     * Purges client-side caches and state upon network disconnection.
     */
    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Debug mode and its counters are reset so values from one session do not carry into the
        // next world or server.
        ClientDebugState.active = false;
        ClientDebugState.slotsIterated = 0;
        ClientDebugState.untrustedCount = 0;

        // Filter, rasterizer and item selection caches are emptied so the next session builds them
        // from scratch rather than reusing entries from the previous one.
        com.zenlatec.simplelogistics.content.pipes.filter.attributes.InGroupAttribute.clearCaches();
        ItemRasterizerCache.clearCache();
        com.zenlatec.simplelogistics.content.pipes.filter.PipeFilter.clearAvailableItemsCache();
        com.zenlatec.simplelogistics.core.client.ui.ItemSelectionOverlay.clearCache();
    }

    /**
     * Listeners for mod-bus events, which the game bus does not accept.
     */
    @EventBusSubscriber(modid = "simplelogistics", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ModBusEvents {

        /**
         * Registers the custom pipe geometry loader.
         */
        @SubscribeEvent
        public static void onRegisterGeometryLoaders(ModelEvent.RegisterGeometryLoaders event) {
            // Model JSON files that name the loader simplelogistics:pipe are built through
            // PipeModelLoader.INSTANCE.
            event.register(ResourceLocation.fromNamespaceAndPath("simplelogistics", "pipe"), PipeModelLoader.INSTANCE);
        }

        /**
         * Registers UI screens for mod-specific menu types.
         */
        @SubscribeEvent
        public static void registerScreens(RegisterMenuScreensEvent event) {
            // Each get() resolves a registered menu type. The factory receives the menu, player
            // inventory and title, and builds the matching screen when that menu is opened on the
            // client.
            event.register(ModMenuTypes.AUTOCRAFTER_MENU.get(), (menu, inventory, title) -> new AutocrafterScreen(menu, inventory, title));
            event.register(ModMenuTypes.TURRET_MENU.get(), (menu, inventory, title) -> new com.zenlatec.simplelogistics.content.turret.client.TurretScreen(menu, inventory, title));
            event.register(ModMenuTypes.PIPE_FILTER_MENU.get(), (menu, inventory, title) -> new PipeFilterScreen(menu, inventory, title));
            event.register(ModMenuTypes.TAG_INSPECTOR_MENU.get(), (menu, inventory, title) -> new TagInspectorScreen(menu, inventory, title));
            event.register(ModMenuTypes.DRILL_MENU.get(), (menu, inventory, title) -> new DrillScreen(menu, inventory, title));
            event.register(ModMenuTypes.RADAR_MENU.get(), (menu, inventory, title) -> new com.zenlatec.simplelogistics.content.radar.client.RadarScreen(menu, inventory, title));
            event.register(ModMenuTypes.RADAR_MONITOR_MENU.get(), (menu, inventory, title) -> new com.zenlatec.simplelogistics.content.radar.client.RadarMonitorScreen(menu, inventory, title));
            event.register(ModMenuTypes.EXCAVATOR_MENU.get(), (menu, inventory, title) -> new ExcavatorScreen(menu, inventory, title));
        }

        /**
         * Binds the configuration UI entry point to the mod loader.
         */
        @SubscribeEvent
        public static void onClientSetup(net.neoforged.fml.event.lifecycle.FMLClientSetupEvent event) {
            // Supplies the factory behind the mod's config button in the mod list. The container
            // argument is not used; parent is passed so the config selection screen can return to
            // the screen it was opened from.
            net.neoforged.fml.ModLoadingContext.get().registerExtensionPoint(net.neoforged.neoforge.client.gui.IConfigScreenFactory.class,
                () -> (container, parent) -> new com.zenlatec.simplelogistics.core.client.config.ConfigSelectionScreen(parent));
        }

        /**
         * Registers custom key mappings for mod interactions.
         */
        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            // A mapping must be registered here to appear in the controls menu and to receive key
            // presses; consumeClick in onKeyInput depends on this.
            event.register(OPEN_GROUP_MENU);
            event.register(OPEN_PLAYER_CRAFTING);
        }

        /**
         * Registers all custom HUD overlays.
         */
        @SubscribeEvent
        public static void registerGuiLayers(RegisterGuiLayersEvent event) {
            // Every mod overlay is anchored above the vanilla hotbar layer. The wrench, drill and
            // excavator overlays get ids built here, while the debug and crafting queue overlays
            // supply their own id constants.
            event.registerAbove(VanillaGuiLayers.HOTBAR, ResourceLocation.fromNamespaceAndPath("simplelogistics", "wrench_mode_overlay"), WrenchOverlay.HUD_WRENCH_MODE);
            event.registerAbove(VanillaGuiLayers.HOTBAR, DebugOverlay.HUD_DEBUG_OVERLAY, DebugOverlay.INSTANCE);
            event.registerAbove(VanillaGuiLayers.HOTBAR, ResourceLocation.fromNamespaceAndPath("simplelogistics", "drill_preview_overlay"), DrillOverlay.HUD_DRILL_PREVIEW);
            event.registerAbove(VanillaGuiLayers.HOTBAR, ResourceLocation.fromNamespaceAndPath("simplelogistics", "excavator_preview_overlay"), ExcavatorOverlay.HUD_EXCAVATOR_PREVIEW);

            event.registerAbove(VanillaGuiLayers.HOTBAR,
                    PlayerCraftingHUDOverlay.HUD_CRAFTING_QUEUE,
                    PlayerCraftingHUDOverlay.INSTANCE);
        }

        // --- Renderer Registrations ---

        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // All five pipe block entity types share PipeRenderer, so a new pipe material needs
            // its own line here as well.
            event.registerBlockEntityRenderer(ModBlockEntities.OAK_PIPE_BE.get(), PipeRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.COPPER_PIPE_BE.get(), PipeRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.IRON_PIPE_BE.get(), PipeRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.GOLDEN_PIPE_BE.get(), PipeRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.DIAMOND_PIPE_BE.get(), PipeRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.AUTOCRAFTER_BE.get(), AutocrafterRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.DRILL_BE.get(), DrillRenderer::new);
            // The excavator block entity reuses DrillRenderer rather than having a renderer of its
            // own.
            event.registerBlockEntityRenderer(ModBlockEntities.EXCAVATOR_BE.get(), DrillRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.TURRET_BE.get(), TurretRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.RADAR_BE.get(), RadarRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.RADAR_MONITOR_BE.get(), RadarMonitorRenderer::new);
            // Projectiles fired by turrets are entities, so they are registered with
            // registerEntityRenderer rather than as a block entity renderer.
            event.registerEntityRenderer(com.zenlatec.simplelogistics.core.registry.ModEntities.TURRET_PROJECTILE.get(), TurretProjectileRenderer::new);
        }

        // --- Model Registrations ---

        /**
         * Registers additional standalone models, including every pipe part for each pipe material.
         */
        @SubscribeEvent
        public static void onRegisterAdditional(ModelEvent.RegisterAdditional event) {
            // Standalone models are not tied to any blockstate. Registering them here makes sure
            // they are baked, so renderers can fetch them by these ids at draw time.
            event.register(new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/drill_bit"), "standalone"));
            event.register(new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/ore_rocks_low"), "standalone"));
            event.register(new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/ore_rocks_medium"), "standalone"));
            event.register(new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/ore_rocks_high"), "standalone"));
            event.register(new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/radar_antenna"), "standalone"));
            event.register(new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/radar_monitor_antenna"), "standalone"));

            // Five materials times eight parts gives 40 ids, for example
            // block/oak_pipe_out_powered. A new material or part has to be added to these arrays,
            // and a model file must exist for each new combination.
            String[] materials = {"oak", "copper", "iron", "golden", "diamond"};
            String[] parts = {"start", "middle", "side", "straight", "out", "out_powered", "in", "in_powered"};

            for (String mat : materials) {
                for (String part : parts) {
                    event.register(new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath("simplelogistics", "block/" + mat + "_pipe_" + part), "standalone"));
                }
            }
        }

        /**
         * Supplies the turret model geometry: TurretModel.createBodyLayer builds the mesh stored
         * under TurretModel.LAYER_LOCATION.
         */
        @SubscribeEvent
        public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
            event.registerLayerDefinition(TurretModel.LAYER_LOCATION, TurretModel::createBodyLayer);
        }

        /**
         * Hooks into the baking process to wrap the surface ore model with a custom implementation.
         */
        @SubscribeEvent
        public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
            // Scans every baked model and matches only on the id, so every blockstate variant of
            // simplelogistics:surface_ore is wrapped, whatever its variant string. The instanceof
            // check keeps a model that is already a SurfaceOreBakedModel from being wrapped a
            // second time. Put only replaces the value for a key that is already in the map.
            for (ModelResourceLocation mrl : event.getModels().keySet()) {
                if (mrl.id().getNamespace().equals("simplelogistics")) {
                    String path = mrl.id().getPath();
                    if (path.equals("surface_ore")) {
                        BakedModel originalModel = event.getModels().get(mrl);
                        if (originalModel != null && !(originalModel instanceof SurfaceOreBakedModel)) {
                            event.getModels().put(mrl, new SurfaceOreBakedModel(originalModel));
                        }
                    }
                }
            }
        }

        /**
         * Tint handlers for surface ore and for pipes. Returning -1 means the handler applies no
         * tint at that index.
         */
        @SubscribeEvent
        public static void onRegisterBlockColors(RegisterColorHandlersEvent.Block event) {
            event.register((state, level, pos, tintIndex) -> {
                // Tint index 1 carries the ore colour taken from the ORE_TYPE property. This check
                // comes first, so index 1 never falls through to the base block's colour.
                if (tintIndex == 1 && state.hasProperty(SurfaceOreBlock.ORE_TYPE)) {
                    SurfaceOreType type = state.getValue(SurfaceOreBlock.ORE_TYPE);
                    return type.getColor();
                }
                // All other indices borrow the tint of the base block named by BASE_TYPE. That
                // needs a position, so when level or pos is null this branch is skipped and the
                // result is -1.
                if (level != null && pos != null && state.hasProperty(SurfaceOreBlock.BASE_TYPE)) {
                    SurfaceOreBaseType baseType = state.getValue(SurfaceOreBlock.BASE_TYPE);
                    BlockState actualBase = baseType.getDefaultState();
                    // Asks vanilla BlockColors for the tint of the base type's default state at
                    // this same position, so biome-tinted bases match the blocks around them.
                    return Minecraft.getInstance().getBlockColors().getColor(actualBase, level, pos, tintIndex);
                }
                return -1;
            }, ModBlocks.SURFACE_ORE.get());

            // Pipe tint comes from the cover block stored in the pipe's block entity; this block's
            // own state plays no part. With no block entity, a non-pipe block entity, or no cover,
            // the result is -1.
            event.register((state, level, pos, tintIndex) -> {
                if (level != null && pos != null) {
                    BlockEntity blockEntity = level.getBlockEntity(pos);
                    if (blockEntity instanceof PipeBlockEntity pipe) {
                        BlockState coverBlock = pipe.getCoverBlock();
                        if (coverBlock != null) {
                            return net.minecraft.client.Minecraft.getInstance().getBlockColors().getColor(coverBlock, level, pos, tintIndex);
                        }
                    }
                }
                return -1;
            }, ModBlocks.OAK_PIPE.get(), ModBlocks.COPPER_PIPE.get(), ModBlocks.IRON_PIPE.get(), ModBlocks.GOLDEN_PIPE.get(), ModBlocks.DIAMOND_PIPE.get());
        }

        @SubscribeEvent
        public static void onRegisterItemColors(RegisterColorHandlersEvent.Item event) {
            // As an item, surface ore has no level or position to look up. Index 1 gets a fixed
            // colour constant, and index 0 uses the grass colour sampled at temperature 0.5 and
            // downfall 1.0; any other index gets no tint.
            event.register((stack, tintIndex) -> {
                if (tintIndex == 1) return 0xD8AF93;
                if (tintIndex == 0) return net.minecraft.world.level.GrassColor.get(0.5, 1.0);
                return -1;
            }, ModBlocks.SURFACE_ORE.get());
        }

        @SubscribeEvent
        public static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
            // Makes breaking and hitting surface ore show particles from its base block's default
            // state instead of the ore's own texture. Returning true tells the engine these
            // effects are handled, and false lets vanilla spawn its default particles.
            event.registerBlock(new IClientBlockExtensions() {
                @Override
                public boolean addDestroyEffects(BlockState state, Level level, BlockPos pos, ParticleEngine manager) {
                    if (state.hasProperty(SurfaceOreBlock.BASE_TYPE)) {
                        SurfaceOreBaseType baseType = state.getValue(SurfaceOreBlock.BASE_TYPE);
                        BlockState actualBase = baseType.getDefaultState();
                        // ParticleEngine.destroy spawns the usual break particles for the given
                        // state, here the base block, at pos.
                        manager.destroy(pos, actualBase);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean addHitEffects(BlockState state, Level level, HitResult target, ParticleEngine manager) {
                    // Only a block hit has a face and a position, so any other hit result falls
                    // through to false.
                    if (target instanceof BlockHitResult blockTarget) {
                        BlockPos pos = blockTarget.getBlockPos();
                        if (state.hasProperty(SurfaceOreBlock.BASE_TYPE)) {
                            SurfaceOreBaseType baseType = state.getValue(SurfaceOreBlock.BASE_TYPE);
                            BlockState actualBase = baseType.getDefaultState();
                            Direction side = blockTarget.getDirection();

                            RandomSource random = level.random;
                            int x = pos.getX();
                            int y = pos.getY();
                            int z = pos.getZ();

                            // Particles are placed using the base block's outline at pos. Each
                            // axis gets a random point inset 0.1 from both sides of the box. For a
                            // full cube (0 to 1) and a random value of 0.5: x + 0.5 × (1 − 0.2) +
                            // 0.1 + 0 = x + 0.5; the full range is x + 0.1 to x + 0.9.
                            AABB aabb = actualBase.getShape(level, pos).bounds();
                            double particleX = x + random.nextDouble() * (aabb.maxX - aabb.minX - 0.2f) + 0.1f + aabb.minX;
                            double particleY = y + random.nextDouble() * (aabb.maxY - aabb.minY - 0.2f) + 0.1f + aabb.minY;
                            double particleZ = z + random.nextDouble() * (aabb.maxZ - aabb.minZ - 0.2f) + 0.1f + aabb.minZ;

                            // On the axis of the struck face, the random value is replaced so the
                            // particle sits 0.1 outside that face. For example, a hit on the top
                            // of a full cube gives y + 1.0 + 0.1 = y + 1.1. The other two axes
                            // keep their random values.
                            if (side == Direction.DOWN) particleY = y + aabb.minY - 0.1f;
                            if (side == Direction.UP) particleY = y + aabb.maxY + 0.1f;
                            if (side == Direction.NORTH) particleZ = z + aabb.minZ - 0.1f;
                            if (side == Direction.SOUTH) particleZ = z + aabb.maxZ + 0.1f;
                            if (side == Direction.WEST) particleX = x + aabb.minX - 0.1f;
                            if (side == Direction.EAST) particleX = x + aabb.maxX + 0.1f;

                            // The level is cast to ClientLevel because hit effects run on the
                            // client. The particle starts with no velocity, updateSprite picks the
                            // texture for this position, and power 0.2 and scale 0.6 are the
                            // values vanilla uses for its own block hit particles.
                            TerrainParticle particle = new TerrainParticle((ClientLevel) level, particleX, particleY, particleZ, 0.0D, 0.0D, 0.0D, actualBase, pos);
                            particle.updateSprite(actualBase, pos);
                            particle.setPower(0.2F);
                            particle.scale(0.6F);
                            manager.add(particle);
                            return true;
                        }
                    }
                    return false;
                }
            }, ModBlocks.SURFACE_ORE.get());

            // Pipes follow the same pattern, using the cover block instead of a base type. A pipe
            // with no cover returns false, so vanilla particles for the pipe's own model appear.
            IClientBlockExtensions pipeExtensions = new IClientBlockExtensions() {
                @Override
                public boolean addDestroyEffects(BlockState state, Level level, BlockPos pos, ParticleEngine manager) {
                    // The cover lives in the block entity rather than in the blockstate, so it is
                    // looked up by position. An instanceof test that fails also covers a missing
                    // block entity.
                    if (level.getBlockEntity(pos) instanceof com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity pipe) {
                        BlockState coverBlock = pipe.getCoverBlock();
                        if (coverBlock != null) {
                            manager.destroy(pos, coverBlock);
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public boolean addHitEffects(BlockState state, Level level, HitResult target, ParticleEngine manager) {
                    if (target instanceof BlockHitResult blockTarget) {
                        BlockPos pos = blockTarget.getBlockPos();
                        if (level.getBlockEntity(pos) instanceof com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity pipe) {
                            BlockState coverBlock = pipe.getCoverBlock();
                            if (coverBlock != null) {
                                Direction side = blockTarget.getDirection();

                                RandomSource random = level.random;
                                int x = pos.getX();
                                int y = pos.getY();
                                int z = pos.getZ();

                                // Same placement as for surface ore: a random point inset 0.1
                                // inside the cover's outline, then pushed 0.1 outside the struck
                                // face.
                                AABB aabb = coverBlock.getShape(level, pos).bounds();
                                double particleX = x + random.nextDouble() * (aabb.maxX - aabb.minX - 0.2f) + 0.1f + aabb.minX;
                                double particleY = y + random.nextDouble() * (aabb.maxY - aabb.minY - 0.2f) + 0.1f + aabb.minY;
                                double particleZ = z + random.nextDouble() * (aabb.maxZ - aabb.minZ - 0.2f) + 0.1f + aabb.minZ;

                                if (side == Direction.DOWN) particleY = y + aabb.minY - 0.1f;
                                if (side == Direction.UP) particleY = y + aabb.maxY + 0.1f;
                                if (side == Direction.NORTH) particleZ = z + aabb.minZ - 0.1f;
                                if (side == Direction.SOUTH) particleZ = z + aabb.maxZ + 0.1f;
                                if (side == Direction.WEST) particleX = x + aabb.minX - 0.1f;
                                if (side == Direction.EAST) particleX = x + aabb.maxX + 0.1f;

                                // The particle uses the cover's state and sprite, with the same
                                // power and scale as the surface ore hit particles.
                                TerrainParticle particle = new TerrainParticle((ClientLevel) level, particleX, particleY, particleZ, 0.0D, 0.0D, 0.0D, coverBlock, pos);
                                particle.updateSprite(coverBlock, pos);
                                particle.setPower(0.2F);
                                particle.scale(0.6F);
                                manager.add(particle);
                                return true;
                            }
                        }
                    }
                    return false;
                }
            };

            // One extensions instance is shared by all five pipe blocks; a new pipe block has to
            // be added to this list to get cover particles.
            event.registerBlock(pipeExtensions,
                ModBlocks.OAK_PIPE.get(),
                ModBlocks.COPPER_PIPE.get(),
                ModBlocks.IRON_PIPE.get(),
                ModBlocks.GOLDEN_PIPE.get(),
                ModBlocks.DIAMOND_PIPE.get()
            );
        }
    }

    /**
     * Runs after every inventory screen init, including the re-init that follows a window resize.
     * The widget is attached to this screen instance first, so the steps that follow act on the
     * current screen.
     */
    @SubscribeEvent
    public static void onScreenInitPost(net.neoforged.neoforge.client.event.ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof net.minecraft.client.gui.screens.inventory.InventoryScreen invScreen) {
            PlayerCraftingState.getWidget().init(invScreen);

            // When the config option is on, a new 16×16 button is built on each init, at position
            // 0,0, showing an autocrafter item drawn at 0.75 scale. Clicking it toggles the
            // widget's visibility. When the option is off, the field is set to null so no button
            // from an earlier init is kept.
            if (com.zenlatec.simplelogistics.ModClientConfig.SHOW_CRAFTING_BUTTON.get()) {
                PlayerCraftingState.openCraftingButton = new com.zenlatec.simplelogistics.core.client.widget.ButtonWidget(
                        0, 0, 16, 16, com.zenlatec.simplelogistics.core.client.widget.ButtonColor.GRAY,
                        new net.minecraft.world.item.ItemStack(com.zenlatec.simplelogistics.core.registry.ModBlocks.AUTOCRAFTER_2.get()),
                        net.minecraft.network.chat.Component.translatable("key.simplelogistics.open_player_crafting"),
                        btn -> PlayerCraftingState.getWidget().toggleVisibility()
                ).withItemScale(0.75f);
                event.addListener(PlayerCraftingState.openCraftingButton);
            } else {
                PlayerCraftingState.openCraftingButton = null;
            }

            // The flag is read once and then cleared. Only the init that follows the crafting
            // shortcut shows the widget; any other init hides it, including opening the inventory
            // normally or a resize.
            if (PlayerCraftingState.shouldOpenNext) {
                PlayerCraftingState.getWidget().setVisible(true);
                PlayerCraftingState.shouldOpenNext = false;
            } else {
                PlayerCraftingState.getWidget().setVisible(false);
            }

            // Layout is updated last, after the button field and the widget's visibility have both
            // been settled for this init.
            PlayerCraftingState.updateInventoryLayout(invScreen);
        }
    }

    /**
     * Runs after the inventory screen has drawn itself, so the widget is painted on top of it.
     */
    @SubscribeEvent
    public static void onScreenRenderPost(net.neoforged.neoforge.client.event.ScreenEvent.Render.Post event) {
        if (event.getScreen() instanceof net.minecraft.client.gui.screens.inventory.InventoryScreen) {
            PlayerCraftingState.getWidget().render(
                    event.getGuiGraphics(),
                    event.getMouseX(),
                    event.getMouseY(),
                    event.getPartialTick()
            );
        }
    }

    /**
     * Pre events reach the widget before the inventory screen. When the widget reports the click
     * as handled, cancelling the event keeps the screen from also acting on it, such as clicking a
     * slot under the panel.
     */
    @SubscribeEvent
    public static void onScreenMouseClickPre(net.neoforged.neoforge.client.event.ScreenEvent.MouseButtonPressed.Pre event) {
        if (event.getScreen() instanceof net.minecraft.client.gui.screens.inventory.InventoryScreen) {
            if (PlayerCraftingState.getWidget().mouseClicked(event.getMouseX(), event.getMouseY(), event.getButton())) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * A release the widget reports as handled is cancelled, so the inventory screen never sees it
     * and releases stay paired with the presses the widget consumed.
     */
    @SubscribeEvent
    public static void onScreenMouseReleasePre(net.neoforged.neoforge.client.event.ScreenEvent.MouseButtonReleased.Pre event) {
        if (event.getScreen() instanceof net.minecraft.client.gui.screens.inventory.InventoryScreen) {
            if (PlayerCraftingState.getWidget().mouseReleased(event.getMouseX(), event.getMouseY(), event.getButton())) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * A drag the widget consumes is cancelled, so it does not also drag items across slots in the
     * inventory screen.
     */
    @SubscribeEvent
    public static void onScreenMouseDragPre(net.neoforged.neoforge.client.event.ScreenEvent.MouseDragged.Pre event) {
        if (event.getScreen() instanceof net.minecraft.client.gui.screens.inventory.InventoryScreen) {
            if (PlayerCraftingState.getWidget().mouseDragged(event.getMouseX(), event.getMouseY(), event.getMouseButton(), event.getDragX(), event.getDragY())) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Both scroll axes are passed through, and a scroll the widget uses is cancelled so the
     * inventory screen does not handle it too.
     */
    @SubscribeEvent
    public static void onScreenMouseScrollPre(net.neoforged.neoforge.client.event.ScreenEvent.MouseScrolled.Pre event) {
        if (event.getScreen() instanceof net.minecraft.client.gui.screens.inventory.InventoryScreen) {
            if (PlayerCraftingState.getWidget().mouseScrolled(event.getMouseX(), event.getMouseY(), event.getScrollDeltaX(), event.getScrollDeltaY())) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * A key press the widget handles is cancelled, so the inventory screen's own key handling does
     * not run, including the key that would close it.
     */
    @SubscribeEvent
    public static void onScreenKeyPressedPre(net.neoforged.neoforge.client.event.ScreenEvent.KeyPressed.Pre event) {
        if (event.getScreen() instanceof net.minecraft.client.gui.screens.inventory.InventoryScreen) {
            if (PlayerCraftingState.getWidget().keyPressed(event.getKeyCode(), event.getScanCode(), event.getModifiers())) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Typed characters go to the widget first; if it consumes one, the event is cancelled so the
     * inventory screen does not receive it.
     */
    @SubscribeEvent
    public static void onScreenCharTypedPre(net.neoforged.neoforge.client.event.ScreenEvent.CharacterTyped.Pre event) {
        if (event.getScreen() instanceof net.minecraft.client.gui.screens.inventory.InventoryScreen) {
            if (PlayerCraftingState.getWidget().charTyped(event.getCodePoint(), event.getModifiers())) {
                event.setCanceled(true);
            }
        }
    }
}
