// Stand-in for Sable's SubLevelAccess, written from the mod's own calls; not the real code.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3dc;

public interface SubLevelAccess {
    Pose3dc logicalPose();

    // The pose one tick earlier.
    Pose3dc lastPose();

    BoundingBox3dc boundingBox();
}
