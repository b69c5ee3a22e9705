// Stand-in for NeoForge's IDynamicBakedModel, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.resources.model.BakedModel;

public interface IDynamicBakedModel extends BakedModel {
}
