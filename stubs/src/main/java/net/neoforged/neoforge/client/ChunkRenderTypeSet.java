// Stand-in for NeoForge's ChunkRenderTypeSet, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client;

public class ChunkRenderTypeSet {
}
