// Stand-in for Blaze3D's RenderTarget, written from the mod's own calls; not the real code.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public void setClearColor(float r, float g, float b, float a) {
    }

    public void clear(boolean onOsx) {
    }

    public void bindWrite(boolean setViewport) {
    }

    public int getColorTextureId() {
        return 0;
    }

    public void destroyBuffers() {
    }
}
