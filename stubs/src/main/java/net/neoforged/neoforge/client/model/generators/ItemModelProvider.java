// Stand-in for NeoForge's ItemModelProvider, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.model.generators;

public abstract class ItemModelProvider implements net.minecraft.data.DataProvider {
}
