/*
 * Converts a block position inside a Create contraption into a world GlobalPos on the client. It
 * looks up the entity by id in the client level, moves the block's centre into world space with
 * the contraption's transform, and passes the result through SableCompatUtil.toGlobalPos. It
 * returns null when there is no client level or the entity is not a contraption.
 */
package com.zenlatec.simplelogistics.content.compat.create;

import com.zenlatec.simplelogistics.content.compat.sable.SableCompatUtil;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CreateRadarClientCompat {

    public static GlobalPos getContraptionGlobalPos(int entityId, BlockPos localPos) {
        if (Minecraft.getInstance().level == null) return null;
        Entity e = Minecraft.getInstance().level.getEntity(entityId);

        if (e instanceof AbstractContraptionEntity ace) {
            // The block centre is transformed so that, after rotation, BlockPos.containing floors
            // to the block holding that centre; a partial tick of 1.0 uses the latest contraption
            // position.
            Vec3 localCenter = Vec3.atCenterOf(localPos);
            Vec3 globalVec = ace.toGlobalVector(localCenter, 1.0f);
            Vec3 realGlobalVec = SableCompatUtil.toGlobalPos(e.level(), globalVec);
            return GlobalPos.of(e.level().dimension(), BlockPos.containing(realGlobalVec));
        }
        return null;
    }
}
