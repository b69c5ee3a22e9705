// Stand-in for Minecraft's LootTableProvider, written from the mod's own calls; not the real code.
package net.minecraft.data.loot;

import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

// Writes data/<namespace>/loot_table/<path>.json for each table of the sub-providers.
public class LootTableProvider implements DataProvider {
    private final PackOutput.PathProvider pathProvider;
    private final List<SubProviderEntry> subProviders;
    private final CompletableFuture<HolderLookup.Provider> registries;

    /**
     * requiredTables is ignored, and no table is validated before it is written; Minecraft fails
     * the run on a missing required table or an invalid one.
     */
    public LootTableProvider(PackOutput output, Set<? extends ResourceKey<?>> requiredTables, List<SubProviderEntry> subProviders, CompletableFuture<HolderLookup.Provider> registries) {
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "loot_table");
        this.subProviders = subProviders;
        this.registries = registries;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return registries.thenCompose(provider -> {
            Map<ResourceLocation, JsonObject> tables = new LinkedHashMap<>();
            for (SubProviderEntry entry : subProviders) {
                entry.provider().apply(provider).generate((id, table) -> {
                    JsonObject json = new JsonObject();
                    json.addProperty("type", "minecraft:" + entry.paramSet());
                    table.entrySet().forEach(e -> json.add(e.getKey(), e.getValue()));
                    if (tables.put(id, json) != null) throw new IllegalStateException("Duplicate loot table " + id);
                });
            }
            return CompletableFuture.allOf(tables.entrySet().stream()
                    .map(e -> DataProvider.saveStable(output, e.getValue(), pathProvider.json(e.getKey())))
                    .toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() {
        return "Loot Tables";
    }

    public record SubProviderEntry(Function<HolderLookup.Provider, LootTableSubProvider> provider, LootContextParamSet paramSet) {
    }
}
