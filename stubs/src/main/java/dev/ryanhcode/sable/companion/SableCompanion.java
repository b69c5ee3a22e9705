// Stand-in for Sable's SableCompanion, written from the mod's own calls; not the real code.
package dev.ryanhcode.sable.companion;

public interface SableCompanion {
}
