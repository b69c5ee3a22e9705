// Stand-in for NeoForge's RegisterCommandsEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.event;

public class RegisterCommandsEvent extends net.neoforged.bus.api.Event {
}
