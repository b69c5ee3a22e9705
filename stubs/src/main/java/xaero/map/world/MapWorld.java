// Stand-in for Xaero's World Map's MapWorld, written from the mod's own calls; not the real code.
package xaero.map.world;

public class MapWorld {
    // The dimension the map shows.
    private final MapDimension currentDimension;

    public MapWorld(MapDimension currentDimension) {
        this.currentDimension = currentDimension;
    }

    public MapDimension getCurrentDimension() {
        return currentDimension;
    }
}
