// Stand-in for NeoForge's BiomeModifier, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.common.world;

public interface BiomeModifier {
}
