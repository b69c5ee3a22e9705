// Stand-in for Minecraft's UnbakedModel, written from the mod's own calls; not the real code.
package net.minecraft.client.resources.model;

import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface UnbakedModel {
    BakedModel bake(ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState state);
}
