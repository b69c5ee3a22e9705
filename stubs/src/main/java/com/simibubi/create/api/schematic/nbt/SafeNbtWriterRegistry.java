// Stand-in for Create's SafeNbtWriterRegistry, written from the mod's own calls; not the real code.
package com.simibubi.create.api.schematic.nbt;

import com.simibubi.create.api.registry.SimpleRegistry;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class SafeNbtWriterRegistry {
    public static final SimpleRegistry<BlockEntityType<?>, SafeNbtWriter> REGISTRY = new SimpleRegistry<>();

    // Writes what a schematic keeps of a block entity.
    @FunctionalInterface
    public interface SafeNbtWriter {
        void write(BlockEntity be, CompoundTag tag, HolderLookup.Provider registries);
    }
}
