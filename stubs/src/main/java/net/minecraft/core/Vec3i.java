// Stand-in for Minecraft's Vec3i, written from the mod's own calls; not the real code.
package net.minecraft.core;

public class Vec3i implements Comparable<net.minecraft.core.Vec3i> {
    @Override
    public int compareTo(Vec3i other) {
        return 0;
    }
}
