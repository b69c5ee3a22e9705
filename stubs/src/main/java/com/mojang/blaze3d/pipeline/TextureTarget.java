// Stand-in for Blaze3D's TextureTarget, written from the mod's own calls; not the real code.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean onOsx) {
    }
}
