// Stand-in for NeoForge's DatapackBuiltinEntriesProvider, written from the mod's own calls; not the real code.
// Runs the registry set's bootstraps and writes each entry of the given mods as data/<namespace>/<registry>/<path>.json,
// through its registry's element codec; the registry provider gives the entries to the providers that follow.
package net.neoforged.neoforge.common.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class DatapackBuiltinEntriesProvider implements DataProvider {
    // The element codecs of the data-driven registries the mod fills, as the game's registry loader holds them.
    private static final Map<ResourceKey<?>, Codec<?>> CODECS = Map.of(Registries.DAMAGE_TYPE, DamageType.DIRECT_CODEC,
            Registries.CONFIGURED_FEATURE, ConfiguredFeature.DIRECT_CODEC, Registries.PLACED_FEATURE, PlacedFeature.DIRECT_CODEC,
            NeoForgeRegistries.Keys.BIOME_MODIFIERS, BiomeModifier.DIRECT_CODEC);
    private final PackOutput output;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final Map<ResourceKey<?>, Map<ResourceKey<?>, Holder.Reference<?>>> entries;
    private final Set<String> modIds;

    public DatapackBuiltinEntriesProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
            RegistrySetBuilder builder, Set<String> modIds) {
        this.output = output;
        this.registries = registries;
        this.entries = builder.build();
        this.modIds = modIds;
    }

    /** The lookup with this provider's entries, for the providers that refer to them. */
    @SuppressWarnings("unchecked")
    public CompletableFuture<HolderLookup.Provider> getRegistryProvider() {
        return registries.thenApply(parent -> new HolderLookup.Provider() {
            @Override
            public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
                Map<ResourceKey<?>, Holder.Reference<?>> own = entries.get(key);
                if (own == null) return parent.lookupOrThrow(key);
                return new HolderLookup.RegistryLookup<T>() {
                    @Override
                    public Optional<Holder.Reference<T>> get(ResourceKey<T> id) {
                        return Optional.ofNullable((Holder.Reference<T>) own.get(id));
                    }

                    @Override
                    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
                        return Optional.empty();
                    }
                };
            }
        });
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompletableFuture<?> run(CachedOutput cache) {
        List<CompletableFuture<?>> writes = new ArrayList<>();
        entries.forEach((registry, values) -> {
            var loc = registry.location();
            String dir = loc.getNamespace().equals("minecraft") ? loc.getPath() : loc.getNamespace() + "/" + loc.getPath();
            PackOutput.PathProvider paths = output.createPathProvider(PackOutput.Target.DATA_PACK, dir);
            values.forEach((key, holder) -> {
                if (!modIds.contains(key.location().getNamespace())) return;
                Path path = paths.json(key.location());
                // Only the four registries in CODECS can be written here: an entry of another
                // registry from a listed mod gets a null codec and throws NullPointerException,
                // while NeoForge's provider encodes every data-driven registry.
                writes.add(DataProvider.saveStable(cache, ((Codec) CODECS.get(registry)).encode(holder.value()), path));
            });
        });
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    @Override
    public String getName() {
        return "Registries";
    }
}
