// Stand-in for NeoForge's NeoForgeRegistries, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.registries;

public class NeoForgeRegistries {
}
