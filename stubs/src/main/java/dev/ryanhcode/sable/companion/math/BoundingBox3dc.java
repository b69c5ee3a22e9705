// Stand-in for Sable's BoundingBox3dc, written from the mod's own calls; not the real code.
package dev.ryanhcode.sable.companion.math;

public interface BoundingBox3dc {
    double minX();

    double minZ();

    double maxX();

    double maxZ();
}
