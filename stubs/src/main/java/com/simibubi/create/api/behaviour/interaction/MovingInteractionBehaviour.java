// Stand-in for Create's MovingInteractionBehaviour, written from the mod's own calls; not the real code.
package com.simibubi.create.api.behaviour.interaction;

import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;

public abstract class MovingInteractionBehaviour {
    public static final SimpleRegistry<Block, MovingInteractionBehaviour> REGISTRY = new SimpleRegistry<>();

    // True when the click is consumed.
    public abstract boolean handlePlayerInteraction(Player player, InteractionHand activeHand, BlockPos localPos,
                                                    AbstractContraptionEntity contraptionEntity);
}
