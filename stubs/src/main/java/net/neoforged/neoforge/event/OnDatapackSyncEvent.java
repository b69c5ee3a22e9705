// Stand-in for NeoForge's OnDatapackSyncEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.event;

public class OnDatapackSyncEvent extends net.neoforged.bus.api.Event {
}
