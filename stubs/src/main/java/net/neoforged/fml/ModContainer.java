// Stand-in for NeoForge's ModContainer, written from the mod's own calls; not the real code.
package net.neoforged.fml;

public abstract class ModContainer {
}
