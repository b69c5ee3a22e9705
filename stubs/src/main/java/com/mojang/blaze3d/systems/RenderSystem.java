// Stand-in for Blaze3D's RenderSystem, written from the mod's own calls; not the real code.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
