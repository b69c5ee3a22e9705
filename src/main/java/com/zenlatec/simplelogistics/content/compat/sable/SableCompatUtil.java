/*
 * Maps positions and directions between Sable sub-levels and the world through SableCompanion, and
 * applies a sub-level's interpolated pose to a render PoseStack. The direction helpers rotate
 * only. The UUID and missing-sub-level checks are gated on IS_SABLE_LOADED and forward to
 * SableCompat. The other methods call SableCompanion without checking that flag.
 */
package com.zenlatec.simplelogistics.content.compat.sable;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Quaternionf;
import org.joml.Vector3d;

public class SableCompatUtil {

    /**
     * This is evaluated once, when the class initialises.
     */
    private static final boolean IS_SABLE_LOADED = ModList.get().isLoaded("sable");

    /**
     * These are scratch objects that every applySubLevelTransform call overwrites instead of
     * allocating new ones, so calls must not overlap.
     */
    private static final Quaternionf TEMP_QUAT = new Quaternionf();
    private static final Vector3d TEMP_VEC = new Vector3d();

    private static final Vector3d TEMP_POS = new Vector3d();
    private static final Quaterniond TEMP_ROT = new Quaterniond();
    private static final Vector3d TEMP_ROT_POINT = new Vector3d();
    private static final Vector3d TEMP_SCALE = new Vector3d();

    public static Vec3 toGlobalPos(Level level, Vec3 localPos) {
        // projectOutOfSubLevel changes the vector in place, so the input Vec3 is copied into a new
        // one first.
        Vector3d jomlPos = new Vector3d(localPos.x, localPos.y, localPos.z);

        SableCompanion.INSTANCE.projectOutOfSubLevel(level, jomlPos);

        return new Vec3(jomlPos.x, jomlPos.y, jomlPos.z);
    }

    public static BlockPos toGlobalPos(Level level, BlockPos localPos) {
        // Projecting the block centre rather than its corner means BlockPos.containing floors to
        // the block the centre lands in.
        Vec3 globalVec = toGlobalPos(level, Vec3.atCenterOf(localPos));
        return BlockPos.containing(globalVec);
    }

    public static Vec3 toGlobalDirection(Level level, Vec3 localPos, Vec3 localDir) {
        // The sub-level is looked up from x and z only. When none contains the position, the
        // direction comes back unchanged.
        SubLevelAccess subLevelAccess = SableCompanion.INSTANCE.getContaining(level, localPos.x, localPos.z);
        if (subLevelAccess != null) {
            Vector3d jomlDir = new Vector3d(localDir.x, localDir.y, localDir.z);
            // Only the orientation is applied, because a direction must not be translated or
            // scaled.
            subLevelAccess.logicalPose().orientation().transform(jomlDir);
            return new Vec3(jomlDir.x, jomlDir.y, jomlDir.z);
        }
        return localDir;
    }

    public static Vec3 toLocalDirection(Level level, Vec3 localPos, Vec3 globalDir) {
        SubLevelAccess subLevelAccess = SableCompanion.INSTANCE.getContaining(level, localPos.x, localPos.z);
        if (subLevelAccess != null) {
            Vector3d jomlDir = new Vector3d(globalDir.x, globalDir.y, globalDir.z);
            // The inverse rotation undoes toGlobalDirection for the same sub-level.
            subLevelAccess.logicalPose().orientation().transformInverse(jomlDir);
            return new Vec3(jomlDir.x, jomlDir.y, jomlDir.z);
        }
        return globalDir;
    }

    public static boolean isInsideSubLevel(BlockEntity be) {
        Level level = be.getLevel();
        if (level == null) return false;
        // A block entity not yet placed in a level counts as outside any sub-level.
        return SableCompanion.INSTANCE.isInPlotGrid(level, be.getBlockPos());
    }
    public static boolean isLogicalPos(Level level, BlockPos pos) {
        if (level == null) return false;
        return SableCompanion.INSTANCE.isInPlotGrid(level, pos);
    }

    @Nullable
    public static SubLevelAccess getSubLevelData(BlockEntity be) {
        Level level = be.getLevel();
        if (level == null) return null;
        return SableCompanion.INSTANCE.getContaining(level, be.getBlockPos());
    }

    @Nullable
    public static SubLevelAccess getSubLevelData(Level level, BlockPos logicalPos) {
        return SableCompanion.INSTANCE.getContaining(level, logicalPos);
    }

    public static boolean applySubLevelTransform(Level level, BlockPos logicalPos, PoseStack poseStack, Vec3 cameraPos, float partialTick) {
        // Returns true once the pose stack has been moved, rotated and scaled. Returns false and
        // leaves the stack untouched when no sub-level contains the position.
        SubLevelAccess subLevelAccess = SableCompanion.INSTANCE.getContaining(level, logicalPos);

        if (subLevelAccess != null) {
            Pose3dc currentPose = subLevelAccess.logicalPose();
            Pose3dc lastPose = subLevelAccess.lastPose();

            // 1. Interpolamos todos los datos usando las herramientas matemáticas de JOML
            lastPose.position().lerp(currentPose.position(), partialTick, TEMP_POS);
            lastPose.orientation().nlerp(currentPose.orientation(), partialTick, TEMP_ROT);
            lastPose.rotationPoint().lerp(currentPose.rotationPoint(), partialTick, TEMP_ROT_POINT);
            lastPose.scale().lerp(currentPose.scale(), partialTick, TEMP_SCALE);

            // 2. Calculamos la posición exacta del bloque de forma manual
            double relX = logicalPos.getX() - TEMP_ROT_POINT.x();
            double relY = logicalPos.getY() - TEMP_ROT_POINT.y();
            double relZ = logicalPos.getZ() - TEMP_ROT_POINT.z();

            // The world point is pos + rotate(scale * (block - rotationPoint)). Example: a block
            // at 10,0,0 with rotation point 8,0,0, scale 1, no rotation and pos 100,64,0 ends at
            // 102,64,0.
            TEMP_VEC.set(relX, relY, relZ);
            // Le aplicamos la deformación (Scale)
            TEMP_VEC.mul(TEMP_SCALE);

            // Le aplicamos la rotación (Rotate)
            TEMP_ROT.transform(TEMP_VEC);

            // Lo trasladamos a la posición del sub-nivel (Translate)
            TEMP_VEC.add(TEMP_POS);

            // 3. Mover el stack a ese punto preciso
            poseStack.translate(TEMP_VEC.x() - cameraPos.x, TEMP_VEC.y() - cameraPos.y, TEMP_VEC.z() - cameraPos.z);

            // 4. Orientar los modelos
            TEMP_QUAT.set((float)TEMP_ROT.x(), (float)TEMP_ROT.y(), (float)TEMP_ROT.z(), (float)TEMP_ROT.w());
            poseStack.mulPose(TEMP_QUAT);

            // Scaling after the rotation makes models scale along the sub-level's own axes.
            poseStack.scale((float)TEMP_SCALE.x(), (float)TEMP_SCALE.y(), (float)TEMP_SCALE.z());

            return true;
        }
        return false;
    }

    @Nullable
    public static UUID getSubLevelUUID(Level level, BlockPos logicalPos) {
        // Without Sable this returns null without touching SableCompat.
        if (IS_SABLE_LOADED) {
            return SableCompat.getSubLevelUUID(level, logicalPos);
        }
        return null;
    }

    public static boolean isSubLevelMissing(ServerLevel level, UUID subLevelId, BlockPos logicalPos) {
        if (IS_SABLE_LOADED) {
            return SableCompat.isSubLevelMissing(level, subLevelId, logicalPos);
        }
        // Without Sable, a stored sub-level is never reported missing.
        return false;
    }
}
