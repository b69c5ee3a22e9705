// Part of the stand-in host (stands in for the server's data pack loading): the tags of each registry, the recipes and
// the data-driven registries (damage types, configured and placed features, biome modifiers) found on the class path
// under data/<namespace>/, read as the server reads its data packs when it starts and on a reload.
package net.neoforged.fml.loading.host;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class DataPacks {
    private DataPacks() {
    }

    /**
     * Binds every registry's tags from its tag files, then fills the recipe manager with the recipes of the data files
     * (each through its type's serializer codec; a type with no serializer is skipped, as the server skips a recipe it
     * cannot read) followed by the given ones.
     */
    public static void load(RecipeManager recipes, List<RecipeHolder<?>> extra) {
        Map<String, JsonObject> files = read();
        loadRegistry(files, Registries.DAMAGE_TYPE, DamageType.DIRECT_CODEC);
        // In this order, as each refers to entries of the one before.
        loadRegistry(files, Registries.CONFIGURED_FEATURE, ConfiguredFeature.DIRECT_CODEC);
        loadRegistry(files, Registries.PLACED_FEATURE, PlacedFeature.DIRECT_CODEC);
        loadRegistry(files, NeoForgeRegistries.Keys.BIOME_MODIFIERS, BiomeModifier.DIRECT_CODEC);
        // The game's enchantments are data of its own, which the stand-ins do not ship: the registry is there, empty.
        if (BuiltInRegistries.REGISTRY.get(Registries.ENCHANTMENT.location()) == null) {
            Registry.register(BuiltInRegistries.REGISTRY, Registries.ENCHANTMENT.location(), new MappedRegistry<>(Registries.ENCHANTMENT));
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) bindTags(registry, files);
        List<RecipeHolder<?>> holders = new ArrayList<>();
        files.forEach((file, json) -> {
            String[] parts = file.split("/", 3);
            if (parts.length < 3 || !parts[1].equals("recipe")) return;
            RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
            if (serializer != null) holders.add(new RecipeHolder<>(id(parts[0], parts[2]), serializer.codec().decode(json)));
        });
        holders.addAll(extra);
        recipes.replaceRecipes(holders);
    }

    /**
     * A data-driven registry, in a registry of its own, from data/<namespace>/<registry path>/ (with the registry's own
     * namespace before its path when that is not minecraft, as neoforge/biome_modifier/), each entry through the
     * registry's element codec; known ids are kept.
     */
    @SuppressWarnings("unchecked")
    private static <T> void loadRegistry(Map<String, JsonObject> files, ResourceKey<Registry<T>> key, Codec<T> codec) {
        Registry<T> existing = (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
        Registry<T> registry = existing != null ? existing : Registry.register(BuiltInRegistries.REGISTRY, key.location(), new MappedRegistry<>(key));
        String folder = (key.location().getNamespace().equals("minecraft") ? "" : key.location().getNamespace() + "/") + key.location().getPath() + "/";
        files.forEach((file, json) -> {
            String[] parts = file.split("/", 2);
            if (parts.length < 2 || !parts[1].startsWith(folder)) return;
            ResourceLocation id = id(parts[0], parts[1].substring(folder.length()));
            if (!registry.containsKey(id)) ((MappedRegistry<T>) registry).register(ResourceKey.create(key, id), codec.decode(json));
        });
    }

    private static <T> void bindTags(Registry<T> registry, Map<String, JsonObject> files) {
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        String folder = "tags/" + registry.key().location().getPath() + "/";
        files.forEach((file, json) -> {
            String[] parts = file.split("/", 2);
            if (parts.length < 2 || !parts[1].startsWith(folder)) return;
            List<Holder<T>> holders = tags.computeIfAbsent(TagKey.create(registry.key(), id(parts[0], parts[1].substring(folder.length()))), t -> new ArrayList<>());
            // An entry is an id, or {"id": id, "required": false}; ids that are not registered are left out.
            for (JsonElement value : json.getAsJsonArray("values")) {
                String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                registry.getHolder(ResourceKey.create(registry.key(), ResourceLocation.parse(entry))).ifPresent(holders::add);
            }
        });
        ((MappedRegistry<T>) registry).bindTags(tags);
    }

    private static ResourceLocation id(String namespace, String file) {
        return ResourceLocation.fromNamespaceAndPath(namespace, file.substring(0, file.length() - ".json".length()));
    }

    /** The JSON files under each data folder of the class path, by their path below it (namespace/kind/...). */
    private static Map<String, JsonObject> read() {
        Map<String, JsonObject> files = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("data"))) {
                URI uri = url.toURI();
                FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null;
                Path root = jar != null ? jar.getPath("/data") : Path.of(uri);
                try (Stream<Path> paths = Files.walk(root)) {
                    for (Path path : paths.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                        try (Reader reader = Files.newBufferedReader(path)) {
                            files.put(root.relativize(path).toString().replace('\\', '/'), JsonParser.parseReader(reader).getAsJsonObject());
                        }
                    }
                } finally {
                    if (jar != null) jar.close();
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read the data files", e);
        }
        return files;
    }
}
