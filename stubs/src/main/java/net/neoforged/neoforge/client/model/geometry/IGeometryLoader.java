// Stand-in for NeoForge's IGeometryLoader, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.model.geometry;

public interface IGeometryLoader<T extends net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry<T>> {
}
