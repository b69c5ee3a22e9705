// Stand-in for NeoForge's RenderLevelStageEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.event;

public class RenderLevelStageEvent extends net.neoforged.bus.api.Event {
}
