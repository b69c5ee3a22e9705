// Stand-in for NeoForge's ModConfigSpec, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileConfig;
import net.neoforged.fml.loading.host.ModLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Values keep what was loaded or set; until then get() gives the default. The host loads a
 * night-config Config through acceptConfig and writes it back through save().
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Config config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /** Reads every value from the config; missing or invalid entries get their default written. */
    public void acceptConfig(Config config) {
        this.config = config;
        for (ConfigValue<?> value : values) {
            value.load(config);
        }
    }

    /** Writes the current values into the loaded config, and to its file if it has one. */
    public void save() {
        if (config == null) {
            return;
        }
        for (ConfigValue<?> value : values) {
            config.set(value.path, value.get());
        }
        if (config instanceof FileConfig fileConfig) {
            fileConfig.save();
        }
        // The host fires the reloading event after a save, as the real host does on the file's change.
        ModLoader.CONFIGS.stream().filter(c -> c.getSpec() == this).forEach(ModLoader::reloadConfig);
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder push(String name) {
            currentPath.add(name);
            return this;
        }

        public Builder pop() {
            // Popping an empty path throws NoSuchElementException from removeLast here, where
            // NeoForge's pop throws IllegalArgumentException.
            currentPath.removeLast();
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), () -> defaultValue, o -> o instanceof Boolean, comment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), () -> defaultValue,
                    o -> o instanceof Number n && n.longValue() >= min && n.longValue() <= max, comment));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), () -> defaultValue,
                    o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max, comment));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            // The newElementSupplier argument is ignored here, while NeoForge keeps it to make the
            // element that a config screen adds to the list.
            return add(new ConfigValue<>(path(name), () -> defaultValue,
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator), comment));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        private final String comment;
        private T value;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator, String comment) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.comment = comment;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            // Before acceptConfig this gives the default, while NeoForge's ConfigValue.get()
            // throws IllegalStateException when the config isn't loaded yet.
            return value != null ? value : getDefault();
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        public void set(T value) {
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object raw) {
            return (T) raw;
        }

        private void load(Config config) {
            Object raw = config.get(path);
            if (raw != null && validator.test(raw)) {
                value = convert(raw);
            } else {
                value = getDefault();
                config.set(path, value);
            }
            if (!comment.isEmpty() && config instanceof CommentedConfig commented) {
                commented.setComment(path, comment);
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Supplier<Boolean> defaultSupplier, Predicate<Object> validator, String comment) {
            super(path, defaultSupplier, validator, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Supplier<Integer> defaultSupplier, Predicate<Object> validator, String comment) {
            super(path, defaultSupplier, validator, comment);
        }

        @Override
        protected Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Supplier<Double> defaultSupplier, Predicate<Object> validator, String comment) {
            super(path, defaultSupplier, validator, comment);
        }

        @Override
        protected Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
