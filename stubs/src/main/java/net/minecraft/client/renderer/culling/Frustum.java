// Stand-in for Minecraft's Frustum, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

// Culls nothing.
public class Frustum {
    public boolean isVisible(AABB box) {
        return true;
    }
}
