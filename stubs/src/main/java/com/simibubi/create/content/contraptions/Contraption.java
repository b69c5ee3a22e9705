// Stand-in for Create's Contraption, written from the mod's own calls; not the real code.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.apache.commons.lang3.tuple.MutablePair;

public class Contraption {
    public AbstractContraptionEntity entity;
    // The moving blocks that have a movement behaviour, with their context; keyed by local position.
    public final List<MutablePair<StructureTemplate.StructureBlockInfo, MovementContext>> actors = new ArrayList<>();

    public MutablePair<StructureTemplate.StructureBlockInfo, MovementContext> getActorAt(BlockPos localPos) {
        for (MutablePair<StructureTemplate.StructureBlockInfo, MovementContext> actor : actors) {
            if (actor.getLeft().pos().equals(localPos)) return actor;
        }
        return null;
    }
}
