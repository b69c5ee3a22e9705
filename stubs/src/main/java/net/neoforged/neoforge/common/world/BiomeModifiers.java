// Stand-in for NeoForge's BiomeModifiers, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.common.world;

public class BiomeModifiers {
}
