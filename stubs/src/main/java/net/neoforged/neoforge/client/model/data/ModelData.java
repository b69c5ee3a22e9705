// Stand-in for NeoForge's ModelData, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.model.data;

import java.util.HashMap;
import java.util.Map;

// An immutable map from property to value.
public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());

    private final Map<ModelProperty<?>, Object> properties;

    private ModelData(Map<ModelProperty<?>, Object> properties) {
        this.properties = properties;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean has(ModelProperty<?> property) {
        return properties.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) {
        return (T) properties.get(property);
    }

    /**
     * NeoForge's ModelData also has derive(), which gives a Builder seeded with the existing
     * properties; this stub can only build from empty.
     */
    public static final class Builder {
        private final Map<ModelProperty<?>, Object> properties = new HashMap<>();

        public <T> Builder with(ModelProperty<T> property, T value) {
            properties.put(property, value);
            return this;
        }

        public ModelData build() {
            return new ModelData(new HashMap<>(properties));
        }
    }
}
