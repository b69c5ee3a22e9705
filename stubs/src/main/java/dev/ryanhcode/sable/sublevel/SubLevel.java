// Stand-in for Sable's SubLevel, written from the mod's own calls; not the real code.
package dev.ryanhcode.sable.sublevel;

public class SubLevel implements dev.ryanhcode.sable.companion.SubLevelAccess {
}
