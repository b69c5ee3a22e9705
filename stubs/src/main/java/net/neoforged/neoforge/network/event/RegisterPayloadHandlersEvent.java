// Stand-in for NeoForge's RegisterPayloadHandlersEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.network.event;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    private final List<PayloadRegistrar.Entry<?>> entries = new ArrayList<>();

    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(entries);
    }

    /** Every payload registered through this event's registrars, in order. */
    public List<PayloadRegistrar.Entry<?>> getEntries() {
        return entries;
    }
}
