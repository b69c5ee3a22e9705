// Stand-in for Minecraft's Direction, written from the mod's own calls; not the real code.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.Iterator;
import java.util.List;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public enum Direction implements StringRepresentable {
    // Declared in 3D data value order; the 2D value (horizontal only) counts clockwise from south.
    DOWN(0, -1, 0, -1),
    UP(0, 1, 0, -1),
    NORTH(0, 0, -1, 2),
    SOUTH(0, 0, 1, 0),
    WEST(-1, 0, 0, 1),
    EAST(1, 0, 0, 3);

    public static final Codec<Direction> CODEC = Codec.STRING.xmap(Direction::byName, Direction::getSerializedName);
    public static final StreamCodec<ByteBuf, Direction> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(Direction::from3DDataValue, Direction::get3DDataValue);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final int data2d;

    Direction(int stepX, int stepY, int stepZ, int data2d) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.data2d = data2d;
    }

    private static Direction byName(String name) {
        for (Direction d : values()) if (d.getName().equals(name)) return d;
        throw new IllegalArgumentException("Unknown direction " + name);
    }

    public static Direction from3DDataValue(int value) {
        return values()[Math.abs(value % 6)];
    }

    // The direction whose step is exactly (dx, dy, dz), or null.
    public static Direction fromDelta(int dx, int dy, int dz) {
        for (Direction d : values()) if (d.stepX == dx && d.stepY == dy && d.stepZ == dz) return d;
        return null;
    }

    // All six directions, the one closest to where the entity looks first.
    public static Direction[] orderedByNearest(Entity entity) {
        Vec3 look = entity.getViewVector(1.0F);
        Direction[] all = values();
        java.util.Arrays.sort(all, java.util.Comparator.comparingDouble(d -> -(d.stepX * look.x + d.stepY * look.y + d.stepZ * look.z)));
        return all;
    }

    public int get3DDataValue() {
        return ordinal();
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    public Axis getAxis() {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    // Clockwise seen from above (north, east, south, west); vertical directions stay as they are.
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> this;
        };
    }

    // Yaw in degrees: south 0, west 90, north 180, east 270.
    public float toYRot() {
        return (data2d & 3) * 90.0F;
    }

    // The rotation that turns the up vector (0, 1, 0) onto this direction.
    public Quaternionf getRotation() {
        return new Quaternionf().rotationTo(0, 1, 0, stepX, stepY, stepZ);
    }

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    @Override
    public String getSerializedName() {
        return getName();
    }

    public enum Axis {
        X, Y, Z;

        public boolean isHorizontal() {
            return this != Y;
        }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL;

        @Override
        public Iterator<Direction> iterator() {
            return List.of(NORTH, EAST, SOUTH, WEST).iterator();
        }
    }
}
