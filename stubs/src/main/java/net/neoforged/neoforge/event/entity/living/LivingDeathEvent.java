// Stand-in for NeoForge's LivingDeathEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.event.entity.living;

public class LivingDeathEvent extends net.neoforged.bus.api.Event {
}
