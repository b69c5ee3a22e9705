// Stand-in for Sable's SubLevelContainer, written from the mod's own calls; not the real code.
package dev.ryanhcode.sable.api.sublevel;

public class SubLevelContainer {
}
