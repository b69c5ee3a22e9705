// Stand-in for NeoForge's IGeometryBakingContext, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.model.geometry;

public interface IGeometryBakingContext {
}
