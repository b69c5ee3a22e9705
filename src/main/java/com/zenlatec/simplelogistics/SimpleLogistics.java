/*
 * Serves as the mod's entry point: the loader builds the class with the mod event bus and
 * container, and the constructor hooks every content registry, config and optional Create
 * integration onto that bus. Network packets are declared later, when the bus fires the payload
 * registration event and registerPayloads runs. Each packet type is bound to its direction and
 * stream codec, and its handler hands off to the payload's own handle method. getRL gives the rest
 * of the code a single way to build identifiers in this mod's namespace.
 */
package com.zenlatec.simplelogistics;

import com.zenlatec.simplelogistics.content.autocrafter.SetAutocrafterItemPayload;
import com.zenlatec.simplelogistics.content.compat.create.CreateCompat;
import com.zenlatec.simplelogistics.content.group.GroupActionPayload;
import com.zenlatec.simplelogistics.content.group.SyncAllGroupedPlayersPayload;
import com.zenlatec.simplelogistics.content.group.SyncPlayerGroupPayload;
import com.zenlatec.simplelogistics.content.group.UpdatePlayerGroupStatusPayload;
import com.zenlatec.simplelogistics.content.mining.surfaceore.RequestSurfaceOresPayload;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SyncSurfaceOresPayload;
import com.zenlatec.simplelogistics.content.pipes.filter.InvalidatePipeFilterCachePayload;
import com.zenlatec.simplelogistics.content.pipes.filter.RequestCreativeTabSyncPayload;
import com.zenlatec.simplelogistics.content.pipes.filter.RequestPipeFilterPreviewPayload;
import com.zenlatec.simplelogistics.content.pipes.filter.SyncCreativeTabPayload;
import com.zenlatec.simplelogistics.content.pipes.filter.SyncPipeFilterPreviewPayload;
import com.zenlatec.simplelogistics.content.pipes.filter.UpdatePipeFilterPayload;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.SyncPipeTransitPayload;
import com.zenlatec.simplelogistics.content.pipewrench.RequestInventoryCheckPayload;
import com.zenlatec.simplelogistics.content.pipewrench.SetWrenchModePayload;
import com.zenlatec.simplelogistics.content.pipewrench.SyncInventoryCheckPayload;
import com.zenlatec.simplelogistics.content.playercrafting.CancelPlayerCraftPayload;
import com.zenlatec.simplelogistics.content.playercrafting.RequestPlayerCraftPayload;
import com.zenlatec.simplelogistics.content.playercrafting.SyncPlayerCraftingQueuePayload;
import com.zenlatec.simplelogistics.content.radar.RadarMonitorActionPayload;
import com.zenlatec.simplelogistics.content.radar.RequestRadarSyncPayload;
import com.zenlatec.simplelogistics.content.radar.SetRemoteViewPayload;
import com.zenlatec.simplelogistics.content.radar.SyncRadarsPayload;
import com.zenlatec.simplelogistics.content.radar.UpdateRadarSettingsPayload;
import com.zenlatec.simplelogistics.content.radar.radarmap.RequestMapChunkPayload;
import com.zenlatec.simplelogistics.content.radar.radarmap.SyncMapChunkPayload;
import com.zenlatec.simplelogistics.content.taginspector.SetTagInspectorItemPayload;
import com.zenlatec.simplelogistics.core.debug.SyncDebugOverlayPayload;
import com.zenlatec.simplelogistics.core.registry.ModAttributes;
import com.zenlatec.simplelogistics.core.registry.ModBlockEntities;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModCreativeModeTabs;
import com.zenlatec.simplelogistics.core.registry.ModDataComponents;
import com.zenlatec.simplelogistics.core.registry.ModEntities;
import com.zenlatec.simplelogistics.core.registry.ModFeatures;
import com.zenlatec.simplelogistics.core.registry.ModItems;
import com.zenlatec.simplelogistics.core.registry.ModMenuTypes;
import com.zenlatec.simplelogistics.core.registry.ModRecipeTypes;
import com.zenlatec.simplelogistics.core.registry.ModSounds;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

/**
 * The annotation value must match the mod id declared in the mod metadata, or the loader will not
 * construct this class.
 */
@Mod(SimpleLogistics.MODID)
public class SimpleLogistics {
    /**
     * Namespace used for registry names, the payload registrar and every identifier built by
     * getRL.
     */
    public static final String MODID = "simplelogistics";
    /**
     * LogUtils.getLogger names the logger after the calling class.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once at mod construction; nothing registered here takes effect until the bus fires its
     * registry and setup events.
     */
    public SimpleLogistics(IEventBus modEventBus, ModContainer modContainer) {
        // Each of these calls attaches a deferred register to the mod bus, so entries are created
        // only when the bus fires the matching registry event.
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        ModCreativeModeTabs.register(modEventBus);
        ModSounds.register(modEventBus);
        ModEntities.register(modEventBus);
        ModRecipeTypes.register(modEventBus);

        // Payload registration cannot happen here, because the registrar only exists inside
        // RegisterPayloadHandlersEvent, which the mod bus fires after construction.
        modEventBus.addListener(this::registerPayloads);

        // Unlike its neighbours, this call receives no event bus.
        ModAttributes.register();
        ModFeatures.FEATURES.register(modEventBus);
        ModDataComponents.register(modEventBus);
        // ModConfig here is the mod's own class in this package; the NeoForge type of the same
        // name is written fully qualified below to avoid the clash.
        modEventBus.addListener(ModConfig::onConfigLoad);
        modEventBus.addListener(ModClientConfig::onConfigLoad);

        // COMMON config is loaded on both client and server, while CLIENT config is loaded only on
        // the physical client.
        modContainer.registerConfig(net.neoforged.fml.config.ModConfig.Type.COMMON, ModConfig.SPEC);
        modContainer.registerConfig(net.neoforged.fml.config.ModConfig.Type.CLIENT, ModClientConfig.SPEC);

        // CreateCompat is referenced only inside this branch, so its code runs only when the
        // Create mod is loaded.
        if (ModList.get().isLoaded("create")) {
            CreateCompat.init(modEventBus);
        }
    }

    /**
     * Builds an identifier in this mod's namespace, for example getRL("pipe") gives
     * simplelogistics:pipe; the path must use legal identifier characters or ResourceLocation
     * rejects it.
     */
    public static ResourceLocation getRL(String name) {
        return ResourceLocation.fromNamespaceAndPath(MODID, name);
    }

    /**
     * Every packet the mod sends is declared here; a payload whose TYPE is missing from this list
     * cannot be sent or received, and each TYPE may be registered only once.
     */
    private void registerPayloads(final RegisterPayloadHandlersEvent event) {
        // The registrar is scoped to MODID, so these payload channels belong to this mod's
        // namespace.
        final PayloadRegistrar registrar = event.registrar(MODID);

        // playToServer declares a packet sent from client to server; the handler runs on the
        // server with the sending player available through the context.
        registrar.playToServer(
                SetAutocrafterItemPayload.TYPE,
                SetAutocrafterItemPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        registrar.playToServer(
                UpdatePipeFilterPayload.TYPE,
                UpdatePipeFilterPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        registrar.playToServer(
                SetTagInspectorItemPayload.TYPE,
                SetTagInspectorItemPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        // playToClient declares a packet sent from server to client; its handler runs on the
        // client side.
        registrar.playToClient(
                SyncPipeTransitPayload.TYPE,
                SyncPipeTransitPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        // Radar Sync
        registrar.playToServer(
                UpdateRadarSettingsPayload.TYPE,
                UpdateRadarSettingsPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );
        // The server answers radar requests and settings changes with this client-bound sync.
        registrar.playToClient(
                SyncRadarsPayload.TYPE,
                SyncRadarsPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );
        registrar.playToServer(
                RequestRadarSyncPayload.TYPE,
                RequestRadarSyncPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        // Radar Monitor
        registrar.playToServer(
                RadarMonitorActionPayload.TYPE,
                RadarMonitorActionPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );
        // Client asks for map chunk data; the server replies with the client-bound
        // SyncMapChunkPayload registered next, so the two must stay registered together.
        registrar.playToServer(
                RequestMapChunkPayload.TYPE,
                RequestMapChunkPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );
        registrar.playToClient(
                SyncMapChunkPayload.TYPE,
                SyncMapChunkPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        // Along with the wrench mode packet below, this is a one-way client action with no paired
        // reply registered here.
        registrar.playToServer(
                SetRemoteViewPayload.TYPE,
                SetRemoteViewPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        registrar.playToServer(
                SetWrenchModePayload.TYPE,
                SetWrenchModePayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        // Debug overlay data only flows from server to client; there is no matching request
        // packet.
        registrar.playToClient(
                SyncDebugOverlayPayload.TYPE,
                SyncDebugOverlayPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        // Group state reaches clients through this packet and the two status and roster packets
        // further down, while the single GroupActionPayload carries client changes to the server.
        registrar.playToClient(
                SyncPlayerGroupPayload.TYPE,
                SyncPlayerGroupPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        // Request half of an inventory check, answered by SyncInventoryCheckPayload in the other
        // direction.
        registrar.playToServer(
                RequestInventoryCheckPayload.TYPE,
                RequestInventoryCheckPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );
        registrar.playToClient(
                SyncInventoryCheckPayload.TYPE,
                SyncInventoryCheckPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        // Client-sent group action; the server-side handler in the payload decides how the group
        // state changes.
        registrar.playToServer(
                GroupActionPayload.TYPE,
                GroupActionPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        registrar.playToClient(
                UpdatePlayerGroupStatusPayload.TYPE,
                UpdatePlayerGroupStatusPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        registrar.playToClient(
                SyncAllGroupedPlayersPayload.TYPE,
                SyncAllGroupedPlayersPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        // Surface ore data is fetched on demand: the client requests it and the server replies
        // with SyncSurfaceOresPayload.
        registrar.playToServer(
                RequestSurfaceOresPayload.TYPE,
                RequestSurfaceOresPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        registrar.playToClient(
                SyncSurfaceOresPayload.TYPE,
                SyncSurfaceOresPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        // Creative tab contents are requested by the client and returned by
        // SyncCreativeTabPayload, used by the pipe filter package.
        registrar.playToServer(
                RequestCreativeTabSyncPayload.TYPE,
                RequestCreativeTabSyncPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        registrar.playToClient(
                SyncCreativeTabPayload.TYPE,
                SyncCreativeTabPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        // Filter preview follows the same request and reply pattern with
        // SyncPipeFilterPreviewPayload.
        registrar.playToServer(
                RequestPipeFilterPreviewPayload.TYPE,
                RequestPipeFilterPreviewPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        registrar.playToClient(
                SyncPipeFilterPreviewPayload.TYPE,
                SyncPipeFilterPreviewPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        // Server-initiated message telling the client to drop cached pipe filter data; no client
        // request precedes it.
        registrar.playToClient(
                InvalidatePipeFilterCachePayload.TYPE,
                InvalidatePipeFilterCachePayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        // Craft requests and cancellations travel to the server, while the queue state comes back
        // through SyncPlayerCraftingQueuePayload.
        registrar.playToServer(
                RequestPlayerCraftPayload.TYPE,
                RequestPlayerCraftPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        registrar.playToServer(
                CancelPlayerCraftPayload.TYPE,
                CancelPlayerCraftPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );

        // Last registration; a new payload must be added within this method to be usable on the
        // network.
        registrar.playToClient(
                SyncPlayerCraftingQueuePayload.TYPE,
                SyncPlayerCraftingQueuePayload.STREAM_CODEC,
                (payload, context) -> payload.handle(payload, context)
        );
    }
}
