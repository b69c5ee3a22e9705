// Stand-in for Minecraft's TextureAtlasSprite, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final SpriteContents contents;

    public TextureAtlasSprite(ResourceLocation name) {
        this.contents = new SpriteContents(name);
    }

    public SpriteContents contents() {
        return contents;
    }
}
