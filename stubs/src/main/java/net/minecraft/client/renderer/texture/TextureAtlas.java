// Stand-in for Minecraft's TextureAtlas, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

// Nothing is stitched: a sprite is made for each name on first request.
public class TextureAtlas extends AbstractTexture {
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, TextureAtlasSprite::new);
    }
}
