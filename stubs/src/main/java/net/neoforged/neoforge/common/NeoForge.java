// Stand-in for NeoForge's NeoForge, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class NeoForge {
    // The game bus; it refuses the mod bus's events.
    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(type -> {
        if (IModBusEvent.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Mod bus event " + type.getName() + " can't be listened to on the game bus");
        }
    }).build();
}
