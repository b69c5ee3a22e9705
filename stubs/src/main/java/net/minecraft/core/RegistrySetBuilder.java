// Stand-in for Minecraft's RegistrySetBuilder, written from the mod's own calls; not the real code.
// Each registry's bootstrap runs in the order added; a lookup of a registry built here sees its entries so far, and a
// lookup of any other registry (or of a tag) gives unbound references by key, as the real builder's lookups do.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class RegistrySetBuilder {
    private final Map<ResourceKey<?>, RegistryBootstrap<?>> bootstraps = new LinkedHashMap<>();

    @FunctionalInterface
    public interface RegistryBootstrap<T> {
        void run(BootstrapContext<T> context);
    }

    public <T> RegistrySetBuilder add(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
        bootstraps.put(key, bootstrap);
        return this;
    }

    /** Runs the bootstraps: the entries by registry, each in the order registered. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<ResourceKey<?>, Map<ResourceKey<?>, Holder.Reference<?>>> build() {
        Map<ResourceKey<?>, Map<ResourceKey<?>, Holder.Reference<?>>> built = new LinkedHashMap<>();
        bootstraps.forEach((registry, bootstrap) -> {
            Map<ResourceKey<?>, Holder.Reference<?>> entries = new LinkedHashMap<>();
            built.put(registry, entries);
            ((RegistryBootstrap) bootstrap).run(new BootstrapContext<Object>() {
                @Override
                public Holder.Reference<Object> register(ResourceKey<Object> key, Object value) {
                    Holder.Reference<Object> holder = new Holder.Reference<>(key, value);
                    entries.put(key, holder);
                    return holder;
                }

                @Override
                public <S> HolderGetter<S> lookup(ResourceKey<? extends Registry<? extends S>> key) {
                    Map<ResourceKey<?>, Holder.Reference<?>> own = built.get(key);
                    return new HolderGetter<S>() {
                        @Override
                        public Optional<Holder.Reference<S>> get(ResourceKey<S> id) {
                            return own != null ? Optional.ofNullable((Holder.Reference<S>) own.get(id)) : Optional.of(Holder.Reference.createStandAlone(id));
                        }

                        @Override
                        public Optional<HolderSet.Named<S>> get(TagKey<S> tag) {
                            return Optional.of(HolderSet.emptyNamed(tag));
                        }
                    };
                }
            });
        });
        return built;
    }
}
