// Stand-in for Minecraft's AABB, written from the mod's own calls; not the real code.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 a, Vec3 b) { this(a.x, a.y, a.z, b.x, b.y, b.z); }
    public AABB(BlockPos pos) { this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1); }

    public AABB inflate(double d) { return new AABB(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d); }
    public AABB move(double dx, double dy, double dz) { return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz); }

    // Stretches the box along the vector, on the side it points to.
    public AABB expandTowards(Vec3 v) {
        return new AABB(minX + Math.min(0, v.x), minY + Math.min(0, v.y), minZ + Math.min(0, v.z),
                maxX + Math.max(0, v.x), maxY + Math.max(0, v.y), maxZ + Math.max(0, v.z));
    }

    public Vec3 getCenter() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }
    public boolean contains(Vec3 v) { return v.x >= minX && v.x < maxX && v.y >= minY && v.y < maxY && v.z >= minZ && v.z < maxZ; }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    // Where the segment from -> to first enters the box; empty when it starts inside or misses.
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double t = entry(from, to);
        return t < 0 ? Optional.empty() : Optional.of(lerp(from, to, t));
    }

    // The nearest entry of the segment into any of the boxes (moved to pos), or null.
    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double best = Double.MAX_VALUE;
        AABB hitBox = null;
        for (AABB box : boxes) {
            AABB moved = box.move(pos.getX(), pos.getY(), pos.getZ());
            double t = moved.entry(from, to);
            if (t >= 0 && t < best) {
                best = t;
                hitBox = moved;
            }
        }
        if (hitBox == null) return null;
        Vec3 hit = lerp(from, to, best);
        return new BlockHitResult(hit, hitBox.entryFace(from, to), pos, false);
    }

    private static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        return new Vec3(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
    }

    // Slab test: the entry fraction along the segment, or -1.
    private double entry(Vec3 from, Vec3 to) {
        double[] lo = {minX, minY, minZ}, hi = {maxX, maxY, maxZ};
        double[] p = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double tEnter = Double.NEGATIVE_INFINITY, tExit = Double.POSITIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (p[i] < lo[i] || p[i] > hi[i]) return -1;
                continue;
            }
            double t1 = (lo[i] - p[i]) / d[i], t2 = (hi[i] - p[i]) / d[i];
            tEnter = Math.max(tEnter, Math.min(t1, t2));
            tExit = Math.min(tExit, Math.max(t1, t2));
        }
        // Here a segment that starts or ends exactly on the box's surface counts as entering it,
        // since fractions 0 and 1 pass; Minecraft's clip takes only fractions strictly between 0
        // and 1, with a 1e-7 margin on the face edges.
        return tEnter >= 0 && tEnter <= tExit && tEnter <= 1 ? tEnter : -1;
    }

    // The face crossed on entry: the axis whose slab is entered last.
    private Direction entryFace(Vec3 from, Vec3 to) {
        double[] lo = {minX, minY, minZ}, hi = {maxX, maxY, maxZ};
        double[] p = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
        Direction face = Direction.UP;
        double tEnter = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) continue;
            double t = d[i] > 0 ? (lo[i] - p[i]) / d[i] : (hi[i] - p[i]) / d[i];
            if (t > tEnter) {
                tEnter = t;
                face = d[i] > 0 ? faces[i][0] : faces[i][1];
            }
        }
        return face;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ); }

    @Override
    public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
