// Stand-in for Blaze3D's RenderTarget, written from the mod's own calls; not the real code.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
}
