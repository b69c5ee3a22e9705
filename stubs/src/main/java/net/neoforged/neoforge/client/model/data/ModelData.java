// Stand-in for NeoForge's ModelData, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.model.data;

public class ModelData {
}
