/*
 * Declares the mod's sound events: three autocrafter variants plus drill, turret shot and bullet
 * pass-by sounds. They are deferred holders that resolve only after register hooks the deferred
 * register onto the mod event bus.
 */
package com.zenlatec.simplelogistics.core.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, "simplelogistics");

    public static final DeferredHolder<SoundEvent, SoundEvent> AUTOCRAFTER_1 = registerSoundEvent("autocrafter_1");
    public static final DeferredHolder<SoundEvent, SoundEvent> AUTOCRAFTER_2 = registerSoundEvent("autocrafter_2");
    public static final DeferredHolder<SoundEvent, SoundEvent> AUTOCRAFTER_3 = registerSoundEvent("autocrafter_3");

    public static final DeferredHolder<SoundEvent, SoundEvent> DRILL = registerSoundEvent("drill");

    public static final DeferredHolder<SoundEvent, SoundEvent> TURRET_SHOOT = registerSoundEvent("turret_shoot");

    public static final DeferredHolder<SoundEvent, SoundEvent> BULLET_PASSBY = registerSoundEvent("bullet_passby");

    /**
     * Builds the id simplelogistics:name and registers a variable-range sound event under the same
     * path, so the registry key and the sound's own location always match.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> registerSoundEvent(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("simplelogistics", name);
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(id));
    }
    /**
     * Must run before the registry events fire, otherwise every holder above stays unbound.
     */
    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }
}
