// Stand-in for Create's SchematicRequirementRegistries, written from the mod's own calls; not the real code.
package com.simibubi.create.api.schematic.requirement;

import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class SchematicRequirementRegistries {
    public static final SimpleRegistry<BlockEntityType<?>, BlockEntityRequirement> BLOCK_ENTITIES = new SimpleRegistry<>();

    // The items placing this block entity from a schematic uses.
    @FunctionalInterface
    public interface BlockEntityRequirement {
        ItemRequirement getRequiredItems(BlockEntity be, BlockState state);
    }
}
