// Stand-in for Minecraft's Vec3i, written from the mod's own calls; not the real code.
package net.minecraft.core;

/**
 * Has fewer members than the game's Vec3i, which also offers moves such as offset, above, relative
 * and cross; in this stub such moves exist only on BlockPos.
 */
public class Vec3i implements Comparable<Vec3i> {
    protected int x;
    protected int y;
    protected int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public int distManhattan(Vec3i other) {
        return Math.abs(other.x - x) + Math.abs(other.y - y) + Math.abs(other.z - z);
    }

    public double distSqr(Vec3i other) {
        double dx = other.x - x, dy = other.y - y, dz = other.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public String toShortString() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    // Orders by y, then z, then x.
    @Override
    public int compareTo(Vec3i other) {
        int c = Integer.compare(y, other.y);
        if (c == 0) c = Integer.compare(z, other.z);
        return c != 0 ? c : Integer.compare(x, other.x);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
