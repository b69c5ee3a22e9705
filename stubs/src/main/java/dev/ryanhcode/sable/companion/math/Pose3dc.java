// Stand-in for Sable's Pose3dc, written from the mod's own calls; not the real code.
package dev.ryanhcode.sable.companion.math;

public interface Pose3dc {
}
