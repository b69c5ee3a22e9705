// Stand-in for Sable's SubLevel, written from the mod's own calls; not the real code.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.SubLevelAccess;

import java.util.UUID;

// No sub-level exists in the stand-in world.
public abstract class SubLevel implements SubLevelAccess {
    public abstract UUID getUniqueId();
}
