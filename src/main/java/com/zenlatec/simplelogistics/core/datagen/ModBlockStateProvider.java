/*
 * Generates block states, block models and item models for the sulfur ores and the five pipe
 * materials. The ores get plain cube models that the block and its item share. For each pipe,
 * createPipeBlock first writes eight sub-models named after the material from shared parent
 * models. It then writes a block model using the simplelogistics:pipe custom loader that records
 * the material name, points the block state at that model, and writes a separate inventory model.
 * The interior texture passed in is a vanilla block texture used by the attached-end models and
 * the item model.
 */
package com.zenlatec.simplelogistics.core.datagen;

import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.model.generators.BlockModelBuilder;
import net.neoforged.neoforge.client.model.generators.BlockStateProvider;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.registries.DeferredBlock;

public class ModBlockStateProvider extends BlockStateProvider {

    public ModBlockStateProvider(PackOutput output, ExistingFileHelper exFileHelper) {
        super(output, "simplelogistics", exFileHelper);
    }


    @Override
    protected void registerStatesAndModels() {
        // The ores take the cube path in blockWithItem. Each pipe call below pairs a material
        // prefix with a vanilla interior texture; the golden material, for example, pairs with
        // gold_block.
        blockWithItem(ModBlocks.SULFUR_ORE.get());
        blockWithItem(ModBlocks.DEEPSLATE_SULFUR_ORE.get());

        // --- TUBOS DE OAK (MADERA) ---
        createPipeBlock(ModBlocks.OAK_PIPE, "oak", mcLoc("block/oak_planks"));

        // --- TUBOS DE COBRE ---
        createPipeBlock(ModBlocks.COPPER_PIPE, "copper", mcLoc("block/copper_block"));

        // --- TUBOS DE HIERRO ---
        createPipeBlock(ModBlocks.IRON_PIPE, "iron", mcLoc("block/iron_block"));

        // --- TUBOS DE ORO ---
        createPipeBlock(ModBlocks.GOLDEN_PIPE, "golden", mcLoc("block/gold_block"));
        // --- TUBOS DE DIAMANTE ---
        createPipeBlock(ModBlocks.DIAMOND_PIPE, "diamond", mcLoc("block/diamond_block"));
    }

    /**
     * With material iron, this produces the models iron_pipe_start, iron_pipe_middle,
     * iron_pipe_side, iron_pipe_straight, iron_pipe_out, iron_pipe_out_powered, iron_pipe_in and
     * iron_pipe_in_powered. Each one is textured from simplelogistics:block/iron_pipe files plus
     * the matching suffix.
     */
    private void createPipeBlock(DeferredBlock<? extends Block> blockHolder, String material, ResourceLocation interiorTexture) {
        Block block = blockHolder.get();
        // The registry path names the base block model and the item model, while material names
        // the sub-models and textures, so the two naming schemes are set independently.
        String blockName = blockHolder.getId().getPath();

        // Sub-modelos de geometría del tubo
        models()
                .withExistingParent(material + "_pipe_start", modLoc("block/pipe_start"))
                .renderType("minecraft:cutout")
                .texture("texture", modLoc("block/" + material + "_pipe_start"))
                .texture("particle", modLoc("block/" + material + "_pipe_start"));

        // Middle and side share the plain _pipe texture. Only start and straight have their own,
        // and straight still uses _pipe for particles.
        models()
                .withExistingParent(material + "_pipe_middle", modLoc("block/pipe_middle"))
                .renderType("minecraft:cutout")
                .texture("texture", modLoc("block/" + material + "_pipe"))
                .texture("particle", modLoc("block/" + material + "_pipe"));

        models()
                .withExistingParent(material + "_pipe_side", modLoc("block/pipe_side"))
                .renderType("minecraft:cutout")
                .texture("texture", modLoc("block/" + material + "_pipe"))
                .texture("particle", modLoc("block/" + material + "_pipe"));

        models()
                .withExistingParent(material + "_pipe_straight", modLoc("block/pipe_straight"))
                .renderType("minecraft:cutout")
                .texture("texture", modLoc("block/" + material + "_pipe_straight"))
                .texture("particle", modLoc("block/" + material + "_pipe"));

        // The four attached variants share the pipe_attached parent and differ only in their main
        // texture. Unlike the first four, they set no render type and add interior and ring
        // textures.
        models()
                .withExistingParent(material + "_pipe_out", modLoc("block/pipe_attached"))
                .texture("texture", modLoc("block/" + material + "_pipe_out"))
                .texture("interior", interiorTexture)
                .texture("ring", modLoc("block/" + material + "_pipe_ring"))
                .texture("particle", modLoc("block/" + material + "_pipe"));

        models()
                .withExistingParent(material + "_pipe_out_powered", modLoc("block/pipe_attached"))
                .texture("texture", modLoc("block/" + material + "_pipe_out_powered"))
                .texture("interior", interiorTexture)
                .texture("ring", modLoc("block/" + material + "_pipe_ring"))
                .texture("particle", modLoc("block/" + material + "_pipe"));

        models()
                .withExistingParent(material + "_pipe_in", modLoc("block/pipe_attached"))
                .texture("texture", modLoc("block/" + material + "_pipe_in"))
                .texture("interior", interiorTexture)
                .texture("ring", modLoc("block/" + material + "_pipe_ring"))
                .texture("particle", modLoc("block/" + material + "_pipe"));

        models()
                .withExistingParent(material + "_pipe_in_powered", modLoc("block/pipe_attached"))
                .texture("texture", modLoc("block/" + material + "_pipe_in_powered"))
                .texture("interior", interiorTexture)
                .texture("ring", modLoc("block/" + material + "_pipe_ring"))
                .texture("particle", modLoc("block/" + material + "_pipe"));


        // The base model has no elements of its own. It names the simplelogistics:pipe loader, and
        // the overridden toJson adds the material, so the model JSON carries the same prefix used
        // for the sub-models above.
        BlockModelBuilder baseModel = models()
                .getBuilder(blockName)
                .customLoader((builder, helper) ->
                        new net.neoforged.neoforge.client.model.generators.CustomLoaderBuilder<BlockModelBuilder>(
                                ResourceLocation.fromNamespaceAndPath("simplelogistics", "pipe"), builder, helper, false) {
                            @Override
                            public com.google.gson.JsonObject toJson(com.google.gson.JsonObject json) {
                                // super.toJson writes the loader fields first, and the material
                                // property is then added to that same object.
                                com.google.gson.JsonObject obj = super.toJson(json);
                                obj.addProperty("material", material);
                                return obj;
                            }
                        }
                )
                .end();

        // simpleBlock maps every block state to this single model, so the block-state file does
        // not vary the model by state. The item model that follows uses its own pipe_item parent
        // instead of reusing this model.
        simpleBlock(block, baseModel);

        // Inventario (GUI)
        itemModels().withExistingParent(blockName, modLoc("item/pipe_item"))
                .texture("middle", modLoc("block/" + material + "_pipe"))
                .texture("out", modLoc("block/" + material + "_pipe_out"))
                .texture("in", modLoc("block/" + material + "_pipe_in"))
                .texture("ring", modLoc("block/" + material + "_pipe_ring"))
                .texture("interior", interiorTexture);
    }

    /**
     * cubeAll textures all six faces with block/ plus the registry name, and the same model file
     * is reused for the block item.
     */
    private void blockWithItem(Block block) {
        ModelFile model = cubeAll(block);
        simpleBlock(block, model);
        simpleBlockItem(block, model);
    }
}
