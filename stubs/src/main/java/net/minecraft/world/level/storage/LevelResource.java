// Stand-in for Minecraft's LevelResource, written from the mod's own calls; not the real code.
package net.minecraft.world.level.storage;

// A path inside the world folder.
public class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String getId() { return id; }
}
