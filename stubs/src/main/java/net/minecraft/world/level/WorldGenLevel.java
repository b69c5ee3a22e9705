// Stand-in for Minecraft's WorldGenLevel, written from the mod's own calls; not the real code.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface WorldGenLevel extends LevelAccessor {
    // Only ServerLevel is a WorldGenLevel here.
    default ServerLevel getLevel() { return (ServerLevel) this; }
}
