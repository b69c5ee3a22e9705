// Stand-in for NeoForge's VanillaGuiLayers, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.gui;

public class VanillaGuiLayers {
}
