// Stand-in for NeoForge's BlockStateProvider, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.model.generators;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

// One model per block (a single-variant blockstate), plus the block and item models made for
// them; run writes blockstates/<block>.json and the models.
public abstract class BlockStateProvider implements DataProvider {
    protected final PackOutput output;
    protected final String modid;
    /**
     * Only one model per block can be stored here; NeoForge keeps a generated blockstate per block
     * and offers getVariantBuilder and getMultipartBuilder, which this stub lacks.
     */
    protected final Map<Block, ModelFile> registeredBlocks = new LinkedHashMap<>();
    private final BlockModelProvider blockModels;
    private final ItemModelProvider itemModels;

    public BlockStateProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.modid = modid;
        this.blockModels = new BlockModelProvider(output, modid, existingFileHelper) {
            @Override
            protected void registerModels() {
            }
        };
        this.itemModels = new ItemModelProvider(output, modid, existingFileHelper) {
            @Override
            protected void registerModels() {
            }
        };
    }

    protected abstract void registerStatesAndModels();

    public BlockModelProvider models() {
        return blockModels;
    }

    public ItemModelProvider itemModels() {
        return itemModels;
    }

    public ResourceLocation modLoc(String name) {
        return ResourceLocation.fromNamespaceAndPath(modid, name);
    }

    public ResourceLocation mcLoc(String name) {
        return ResourceLocation.withDefaultNamespace(name);
    }

    private ResourceLocation key(Block block) {
        return BuiltInRegistries.BLOCK.getKey(block);
    }

    public ModelFile cubeAll(Block block) {
        ResourceLocation key = key(block);
        // Neither the parent model nor the block/<path> texture is checked here; NeoForge throws
        // if no known resource pack has the texture.
        return models().cubeAll(key.getPath(), ResourceLocation.fromNamespaceAndPath(key.getNamespace(), "block/" + key.getPath()));
    }

    public void simpleBlock(Block block, ModelFile model) {
        registeredBlocks.put(block, model);
    }

    public void simpleBlockItem(Block block, ModelFile model) {
        itemModels().getBuilder(key(block).getPath()).parent(model);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        blockModels.generatedModels.clear();
        itemModels.generatedModels.clear();
        registeredBlocks.clear();
        registerStatesAndModels();
        PackOutput.PathProvider paths = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "blockstates");
        List<CompletableFuture<?>> futures = new ArrayList<>();
        registeredBlocks.forEach((block, model) -> {
            JsonObject variant = new JsonObject();
            variant.addProperty("model", model.getLocation().toString());
            JsonObject variants = new JsonObject();
            variants.add("", variant);
            JsonObject json = new JsonObject();
            json.add("variants", variants);
            futures.add(DataProvider.saveStable(cache, json, paths.json(key(block))));
        });
        futures.add(blockModels.generateAll(cache));
        futures.add(itemModels.generateAll(cache));
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
    }
}
