// Stand-in for Sable's Pose3dc, written from the mod's own calls; not the real code.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniondc;
import org.joml.Vector3dc;

// Where a sub-level is in the world: it turns and scales about rotationPoint, then moves to position.
public interface Pose3dc {
    Vector3dc position();

    Quaterniondc orientation();

    Vector3dc rotationPoint();

    Vector3dc scale();
}
