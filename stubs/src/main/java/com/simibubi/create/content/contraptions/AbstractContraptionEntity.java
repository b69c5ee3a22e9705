// Stand-in for Create's AbstractContraptionEntity, written from the mod's own calls; not the real code.
package com.simibubi.create.content.contraptions;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractContraptionEntity extends Entity {
    protected final Contraption contraption;

    protected AbstractContraptionEntity(EntityType<?> type, Level level, Contraption contraption) {
        super(type, level);
        this.contraption = contraption;
        contraption.entity = this;
    }

    public Contraption getContraption() {
        return contraption;
    }

    // The stand-in contraption does not turn: local positions are offsets from the entity.
    public Vec3 toGlobalVector(Vec3 localVec, float partialTicks) {
        return localVec.add(position());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // The contraption's blocks are not saved in the stand-in.
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
