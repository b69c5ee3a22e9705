/*
 * Serves as the mod's entry point, which NeoForge constructs with the mod event bus. The
 * constructor registers every deferred registry and hooks up payload registration for a later
 * event. It also starts the Create integration, but only when that mod is loaded. getRL builds
 * resource locations under the same namespace that the payload registrar uses.
 */
package com.zenlatec.simplelogistics;

import com.zenlatec.simplelogistics.compat.create.CreateCompat;
import com.zenlatec.simplelogistics.network.SetAutocrafterItemPayload;
import com.zenlatec.simplelogistics.registry.ModBlockEntities;
import com.zenlatec.simplelogistics.registry.ModBlocks;
import com.zenlatec.simplelogistics.registry.ModCreativeModeTabs;
import com.zenlatec.simplelogistics.registry.ModItems;
import com.zenlatec.simplelogistics.registry.ModMenuTypes;
import com.zenlatec.simplelogistics.registry.ModRecipeTypes;
import com.zenlatec.simplelogistics.registry.ModSounds;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@Mod(SimpleLogisticsMod.MODID)
public class SimpleLogisticsMod {

    public static final String MODID = "simplelogistics";

    public SimpleLogisticsMod(IEventBus modEventBus) {

        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        ModCreativeModeTabs.register(modEventBus);
        ModSounds.register(modEventBus);
        ModRecipeTypes.register(modEventBus);

        // This only adds a listener; registerPayloads runs later, when the bus fires
        // RegisterPayloadHandlersEvent.
        modEventBus.addListener(this::registerPayloads);

        // CreateCompat.init is reached only when a mod with the id "create" is present, so its
        // registrations are skipped entirely otherwise.
        if (ModList.get().isLoaded("create")) {
            CreateCompat.init(modEventBus);
        }
    }

    private void registerPayloads(final RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar(MODID);
        // The payload is registered as client-to-server only, so SetAutocrafterItemPayload::handle
        // runs when the server receives it.
        registrar.playToServer(
                SetAutocrafterItemPayload.TYPE,
                SetAutocrafterItemPayload.STREAM_CODEC,
                SetAutocrafterItemPayload::handle
        );
    }

    /**
     * For example, getRL("pipe") yields simplelogistics:pipe.
     */
    public static ResourceLocation getRL(String name) {
        return ResourceLocation.fromNamespaceAndPath(MODID, name);
    }
}
