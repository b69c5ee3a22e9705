// Stand-in for NeoForge's BlockCapability, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.capabilities;

public class BlockCapability<T, C> {
}
