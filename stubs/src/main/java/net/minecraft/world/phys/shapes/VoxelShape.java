// Stand-in for Minecraft's VoxelShape, written from the mod's own calls; not the real code.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

// A shape as a list of boxes, in block-local coordinates.
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<AABB> toAabbs() { return boxes; }
    public VoxelShape optimize() { return this; }

    // The smallest box around the whole shape; throws when empty, as there is none.
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, z1 = Double.MAX_VALUE;
        double x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE, z2 = -Double.MAX_VALUE;
        for (AABB b : boxes) {
            x1 = Math.min(x1, b.minX); y1 = Math.min(y1, b.minY); z1 = Math.min(z1, b.minZ);
            x2 = Math.max(x2, b.maxX); y2 = Math.max(y2, b.maxY); z2 = Math.max(z2, b.maxZ);
        }
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        return boxes.isEmpty() ? null : AABB.clip(boxes, from, to, pos);
    }

    // The twelve edges of each box.
    public void forAllEdges(Shapes.DoubleLineConsumer action) {
        for (AABB b : boxes) {
            double[] xs = {b.minX, b.maxX}, ys = {b.minY, b.maxY}, zs = {b.minZ, b.maxZ};
            for (double y : ys) for (double z : zs) action.consume(b.minX, y, z, b.maxX, y, z);
            for (double x : xs) for (double z : zs) action.consume(x, b.minY, z, x, b.maxY, z);
            for (double x : xs) for (double y : ys) action.consume(x, y, b.minZ, x, y, b.maxZ);
        }
    }

    @Override
    public String toString() { return "VoxelShape" + boxes; }
}
