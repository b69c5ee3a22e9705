// Part of the stand-in host (stands in for the server's data pack loading): the tags of each registry and the recipes
// found on the class path under data/<namespace>/tags/<registry>/ and data/<namespace>/recipe/, read as the server
// reads its data packs when it starts and on a reload.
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
        net.minecraft.world.item.crafting.AbstractCookingRecipe.registerSerializers();
        net.minecraft.world.item.crafting.ShapedRecipe.registerSerializer();
        net.minecraft.world.item.crafting.ShapelessRecipe.registerSerializer();
        loadDamageTypes(files);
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

    /** The data-driven damage types (data/<namespace>/damage_type/), in a registry of their own; known ids are kept. */
    @SuppressWarnings("unchecked")
    private static void loadDamageTypes(Map<String, JsonObject> files) {
        Registry<DamageType> types = (Registry<DamageType>) BuiltInRegistries.REGISTRY.get(Registries.DAMAGE_TYPE.location());
        if (types == null) types = Registry.register(BuiltInRegistries.REGISTRY, Registries.DAMAGE_TYPE.location(), new MappedRegistry<>(Registries.DAMAGE_TYPE));
        Registry<DamageType> registry = types;
        files.forEach((file, json) -> {
            String[] parts = file.split("/", 3);
            if (parts.length < 3 || !parts[1].equals("damage_type") || registry.containsKey(id(parts[0], parts[2]))) return;
            ((MappedRegistry<DamageType>) registry).register(ResourceKey.create(Registries.DAMAGE_TYPE, id(parts[0], parts[2])), DamageType.DIRECT_CODEC.decode(json));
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
