// Stand-in for Minecraft's NbtUtils, written from the mod's own calls; not the real code.
package net.minecraft.nbt;

import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {
    // An int array [x, y, z].
    public static Tag writeBlockPos(BlockPos pos) {
        return new PrimitiveTag(Tag.TAG_INT_ARRAY, new int[]{pos.getX(), pos.getY(), pos.getZ()});
    }

    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        return tag.get(key) instanceof PrimitiveTag p && p.value instanceof int[] a && a.length == 3
                ? Optional.of(new BlockPos(a[0], a[1], a[2])) : Optional.empty();
    }

    // {Name: block id, Properties: {property: value name}}
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
                props.putString(e.getKey().getName(), valueName(e.getKey(), e.getValue()));
            }
            tag.put("Properties", props);
        }
        return tag;
    }

    // Unknown blocks read as air; unknown properties or values are skipped.
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        // This stub has no check for a tag that lacks Name, unlike Minecraft's readBlockState,
        // which returns the default air state for such a tag before it parses any id.
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, ResourceLocation.parse(tag.getString("Name")));
        Block block = blocks.get(key).map(Holder::value).orElse(Blocks.AIR);
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompound("Properties");
        for (Property<?> p : block.getStateDefinition().getProperties()) {
            if (props.contains(p.getName())) state = withValue(state, p, props.getString(p.getName()));
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String valueName) {
        return property.getValue(valueName).map(v -> state.setValue(property, v)).orElse(state);
    }
}
