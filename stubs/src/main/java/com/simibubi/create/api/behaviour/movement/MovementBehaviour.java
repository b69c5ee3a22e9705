// Stand-in for Create's MovementBehaviour, written from the mod's own calls; not the real code.
package com.simibubi.create.api.behaviour.movement;

import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.contraptions.render.ContraptionMatrices;
import com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.Block;

/**
 * Only these defaults exist in this stub, while Create's MovementBehaviour also has hooks such as
 * visitNewPosition and onSpeedChanged.
 */
public interface MovementBehaviour {
    SimpleRegistry<Block, MovementBehaviour> REGISTRY = new SimpleRegistry<>();

    default boolean disableBlockEntityRendering() {
        return false;
    }

    default void startMoving(MovementContext context) {
    }

    default void tick(MovementContext context) {
    }

    default void stopMoving(MovementContext context) {
    }

    default void renderInContraption(MovementContext context, VirtualRenderWorld renderWorld, ContraptionMatrices matrices,
                                     MultiBufferSource buffer) {
    }
}
