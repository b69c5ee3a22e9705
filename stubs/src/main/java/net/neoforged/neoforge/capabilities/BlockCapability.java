// Stand-in for NeoForge's BlockCapability, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import org.jetbrains.annotations.Nullable;

/** Keeps the providers registered per block entity type; the level asks it through getCapability. */
public class BlockCapability<T, C> {
    private final String name;
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> providers = new HashMap<>();

    BlockCapability(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void addProvider(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        providers.computeIfAbsent(type, t -> new ArrayList<>()).add((ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    /** The first non-null answer of the providers registered for this block entity's type. */
    @Nullable
    public T getCapability(@Nullable BlockEntity blockEntity, BlockEntityType<?> type, C context) {
        if (blockEntity == null) {
            return null;
        }
        for (ICapabilityProvider<BlockEntity, C, T> provider : providers.getOrDefault(type, List.of())) {
            T result = provider.getCapability(blockEntity, context);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
