// Stand-in for Minecraft's FaceBakery, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.block.model;

import org.joml.Vector3f;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;

// Models draw nothing here: the quad keeps its face data but no vertex positions are computed
// (8 ints for each of the 4 vertices, all zero).
public class FaceBakery {
    public BakedQuad bakeQuad(Vector3f from, Vector3f to, BlockElementFace face, TextureAtlasSprite sprite, Direction direction, ModelState state, BlockElementRotation rotation, boolean shade) {
        return new BakedQuad(new int[32], face.tintIndex(), direction, sprite, shade);
    }
}
