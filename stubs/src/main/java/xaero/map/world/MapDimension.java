// Stand-in for Xaero's World Map's MapDimension, written from the mod's own calls; not the real code.
package xaero.map.world;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class MapDimension {
    private final ResourceKey<Level> dimId;

    public MapDimension(ResourceKey<Level> dimId) {
        this.dimId = dimId;
    }

    public ResourceKey<Level> getDimId() {
        return dimId;
    }
}
