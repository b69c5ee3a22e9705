// Stand-in for NeoForge's InputEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
    // Fired after a key press has reached the key mappings.
    public static class Key extends InputEvent {
        public Key() {
        }
    }
}
