// Stand-in for Xaero's World Map's MapProcessor, written from the mod's own calls; not the real code.
package xaero.map;

import xaero.map.world.MapWorld;

public class MapProcessor {
    private final MapWorld mapWorld;

    public MapProcessor(MapWorld mapWorld) {
        this.mapWorld = mapWorld;
    }

    public MapWorld getMapWorld() {
        return mapWorld;
    }
}
