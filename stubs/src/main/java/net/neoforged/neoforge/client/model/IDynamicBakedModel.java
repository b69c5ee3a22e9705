// Stand-in for NeoForge's IDynamicBakedModel, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.model;

public interface IDynamicBakedModel extends net.minecraft.client.resources.model.BakedModel {
}
