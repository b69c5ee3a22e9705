// Stand-in for NeoForge's ModList, written from the mod's own calls; not the real code.
package net.neoforged.fml;

public class ModList {
}
