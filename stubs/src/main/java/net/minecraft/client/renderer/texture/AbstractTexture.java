// Stand-in for Minecraft's AbstractTexture, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
