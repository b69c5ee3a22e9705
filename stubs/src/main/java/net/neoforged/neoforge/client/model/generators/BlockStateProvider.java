// Stand-in for NeoForge's BlockStateProvider, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.model.generators;

public abstract class BlockStateProvider implements net.minecraft.data.DataProvider {
}
