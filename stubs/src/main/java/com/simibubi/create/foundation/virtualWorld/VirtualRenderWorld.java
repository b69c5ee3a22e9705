// Stand-in for Create's VirtualRenderWorld, written from the mod's own calls; not the real code.
package com.simibubi.create.foundation.virtualWorld;

import net.minecraft.world.level.Level;

// A client-side copy of a contraption's blocks, used to draw them.
public class VirtualRenderWorld extends Level {
    public VirtualRenderWorld(Level level) {
        super(true, level.dimension());
    }
}
