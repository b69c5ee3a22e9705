// Stand-in for NeoForge's ModelBuilder, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.model.generators;

public class ModelBuilder<T extends net.neoforged.neoforge.client.model.generators.ModelBuilder<T>> extends net.neoforged.neoforge.client.model.generators.ModelFile {
}
