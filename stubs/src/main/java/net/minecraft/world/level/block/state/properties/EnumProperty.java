// Stand-in for Minecraft's EnumProperty, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;
import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    protected EnumProperty(String name, Class<T> clazz, List<T> values) {
        super(name, clazz, values);
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, Arrays.asList(clazz.getEnumConstants()));
    }

    @Override
    public String getName(T value) { return value.getSerializedName(); }
}
