// Stand-in for NeoForge's BlockModelBuilder, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.model.generators;

public class BlockModelBuilder extends net.neoforged.neoforge.client.model.generators.ModelBuilder<net.neoforged.neoforge.client.model.generators.BlockModelBuilder> {
}
