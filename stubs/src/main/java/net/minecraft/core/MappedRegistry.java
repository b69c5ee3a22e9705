// Stand-in for Minecraft's MappedRegistry, written from the mod's own calls; not the real code.
// A registry is a map of ids to values with numeric ids in registration order and tag bindings.
package net.minecraft.core;

import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byNumber = new ArrayList<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    // get(...) answers the entry under defaultId for unknown ids, like the item and block registries do with air.
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /**
     * Adds the entry even after the registry is in use, since nothing here freezes it; the game's
     * registries throw on a write once frozen.
     */
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.location())) throw new IllegalStateException("Duplicate registration " + entryKey);
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byId.put(entryKey.location(), holder);
        byValue.put(value, holder);
        byNumber.add(holder);
        return holder;
    }

    // Replaces all tag bindings.
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        tags.clear();
        byNumber.forEach(h -> h.tags.clear());
        newTags.forEach((tag, holders) -> {
            tags.put(tag, List.copyOf(holders));
            for (Holder<T> h : holders) if (h instanceof Holder.Reference<T> r) r.tags.add(tag);
        });
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public T get(ResourceLocation id) {
        Holder.Reference<T> h = id == null ? null : byId.get(id);
        if (h == null && defaultId != null) h = byId.get(defaultId);
        return h == null ? null : h.value();
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h.key().location() : defaultId;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        // This is the live key set, so removing from it drops entries from byId alone, whereas the
        // game's registry hands out an unmodifiable set.
        return byId.keySet();
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return byNumber.stream().map(h -> Map.entry(h.key(), h.value())).collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    @Override
    public Stream<T> stream() {
        return byNumber.stream().map(Holder.Reference::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : Holder.direct(value);
    }

    @Override
    public int getId(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? -1 : byNumber.indexOf(h);
    }

    @Override
    public T byId(int id) {
        return id >= 0 && id < byNumber.size() ? byNumber.get(id).value() : get(defaultId);
    }

    @Override
    public Codec<T> byNameCodec() {
        // An unknown id throws JsonParseException here, where the game's codec gives an error
        // result. A value that is not registered has no key in a registry without a default, so
        // its encode fails on null.
        return Codec.of(json -> {
            ResourceLocation id = ResourceLocation.parse(json.getAsString());
            if (!containsKey(id)) throw new JsonParseException("Unknown registry key in " + key.location() + ": " + id);
            return get(id);
        }, value -> new JsonPrimitive(getKey(value).toString()));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byId.get(entryKey.location()));
    }

    @Override
    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> entryKey) {
        return getHolder(entryKey).orElseThrow(() -> new IllegalStateException("Missing key in " + key.location() + ": " + entryKey));
    }

    @Override
    public Iterable<Holder<T>> asHolderIdMap() {
        return List.copyOf(byNumber);
    }

    @Override
    public Stream<TagKey<T>> getTagNames() {
        return tags.keySet().stream();
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return tags.getOrDefault(tag, List.of());
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
                return getHolder(entryKey);
            }

            @Override
            public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
                return Optional.ofNullable(tags.get(tag)).map(l -> new HolderSet.Named<>(tag, l));
            }
        };
    }
}
