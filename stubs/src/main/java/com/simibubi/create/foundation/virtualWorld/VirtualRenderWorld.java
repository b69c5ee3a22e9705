// Stand-in for Create's VirtualRenderWorld, written from the mod's own calls; not the real code.
package com.simibubi.create.foundation.virtualWorld;

public class VirtualRenderWorld extends net.minecraft.world.level.Level {
}
