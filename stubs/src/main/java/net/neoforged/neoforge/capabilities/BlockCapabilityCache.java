// Stand-in for NeoForge's BlockCapabilityCache, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.capabilities;

public class BlockCapabilityCache<T, C> {
}
