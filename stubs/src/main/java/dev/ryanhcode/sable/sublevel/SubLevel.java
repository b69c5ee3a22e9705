// Stand-in for Sable's SubLevel, written from the mod's own calls; not the real code.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.UUID;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

// The blocks of one plot, placed in the world by a pose; the stand-in's poses are translations, which stay put.
public class SubLevel implements SubLevelAccess {
    private record Pose(Vector3dc position, Quaterniondc orientation, Vector3dc rotationPoint, Vector3dc scale) implements Pose3dc {
    }

    private record Box(double minX, double minZ, double maxX, double maxZ) implements BoundingBox3dc {
    }

    private final UUID id = UUID.randomUUID();
    private final Pose pose;
    private final Box box;

    // Over the plot from (minX, minZ) to (maxX, maxZ) in blocks, moved by translation.
    public SubLevel(double minX, double minZ, double maxX, double maxZ, Vector3dc translation) {
        this.pose = new Pose(new Vector3d(translation), new Quaterniond(), new Vector3d(), new Vector3d(1, 1, 1));
        this.box = new Box(minX + translation.x(), minZ + translation.z(), maxX + translation.x(), maxZ + translation.z());
    }

    public UUID getUniqueId() {
        return id;
    }

    @Override
    public Pose3dc logicalPose() {
        return pose;
    }

    @Override
    public Pose3dc lastPose() {
        return pose;
    }

    // Where the plot is in the world.
    @Override
    public BoundingBox3dc boundingBox() {
        return box;
    }
}
