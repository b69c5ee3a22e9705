// Stand-in for NeoForge's BakedModelWrapper, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.model;

public abstract class BakedModelWrapper<T extends net.minecraft.client.resources.model.BakedModel> implements net.minecraft.client.resources.model.BakedModel {
}
