// Stand-in for Minecraft's RegistryAccess, written from the mod's own calls; not the real code.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = fromRegistryOfRegistries(new MappedRegistry<>(ResourceKey.createRegistryKey(net.minecraft.resources.ResourceLocation.withDefaultNamespace("root"))));

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registryOrThrow(key).asLookup();
    }

    // Answers the registries held in the given registry of registries (e.g. BuiltInRegistries.REGISTRY).
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        // Builds a plain RegistryAccess, whereas the game's method returns a RegistryAccess.Frozen
        // that can also list its registries.
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                return Optional.ofNullable((Registry<E>) registries.get(key.location()));
            }
        };
    }
}
