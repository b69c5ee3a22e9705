// Stand-in for Create's MovementContext, written from the mod's own calls; not the real code.
package com.simibubi.create.content.contraptions.behaviour;

import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

// What a movement behaviour sees of one moving block.
public class MovementContext {
    public final Level world;
    public final BlockState state;
    public final BlockPos localPos;
    public final Contraption contraption;
    // The block entity's saved data, carried while moving.
    public CompoundTag blockEntityData;
    // The behaviour's own saved data.
    public CompoundTag data = new CompoundTag();
    // Unsaved per-behaviour data.
    public Object temporaryData;
    // World position of the block; null until the contraption has moved.
    public Vec3 position;

    public MovementContext(Level world, StructureTemplate.StructureBlockInfo info, Contraption contraption) {
        this.world = world;
        this.state = info.state();
        this.localPos = info.pos();
        this.blockEntityData = info.nbt();
        this.contraption = contraption;
    }
}
