// Stand-in for Create's StructureTransform, written from the mod's own calls; not the real code.
package com.simibubi.create.content.contraptions;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

// A turn about the vertical axis and a mirror, as a contraption applies them when it is placed.
public class StructureTransform {
    private final Rotation rotation;
    private final Mirror mirror;

    public StructureTransform(Rotation rotation, Mirror mirror) {
        this.rotation = rotation;
        this.mirror = mirror;
    }

    public Direction rotateFacing(Direction facing) {
        return rotation.rotate(facing);
    }

    public Direction mirrorFacing(Direction facing) {
        return mirror.getRotation(facing).rotate(facing);
    }
}
