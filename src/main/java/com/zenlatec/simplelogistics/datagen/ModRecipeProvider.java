/*
 * Generates the mod's recipe data by sending every recipe into the one RecipeOutput passed to
 * buildRecipes. Most recipes go through AutocrafterRecipeBuilder, each with an output stack,
 * ingredient counts, a crafting time and an explicit "simplelogistics" id. The rest use the
 * vanilla shaped, shapeless, smelting and blasting helpers. Many recipes consume the outputs of
 * others: wires feed circuits, circuits feed machines and upgrades, and each pipe or upgrade tier
 * consumes the tier below it.
 */
package com.zenlatec.simplelogistics.datagen;

import com.zenlatec.simplelogistics.registry.ModBlocks;
import com.zenlatec.simplelogistics.registry.ModItems;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/**
 * Extends the vanilla RecipeProvider, whose run step calls buildRecipes and writes each recipe it
 * receives as a JSON file under the pack output.
 */
public class ModRecipeProvider extends RecipeProvider {

    /**
     * The registry lookup future goes straight to the vanilla provider; nothing in this class
     * reads it.
     */
    public ModRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * Each builder registers an independent recipe, so the order of calls here does not change the
     * result, but every id must be unique because the vanilla provider throws on a duplicate.
     * Builders saved with save(output) and no id take the result item's registry id, so two such
     * recipes for the same item would clash.
     */
    @Override
    protected void buildRecipes(RecipeOutput output) {
        // --- AUTOCRAFTER ---
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModBlocks.AUTOCRAFTER_2.get(), 1))
                .addIngredient(ModBlocks.AUTOCRAFTER_1.get(), 1)
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 3)
                .addIngredient(ModItems.IRON_GEAR.get(), 5)
                .craftingTime(200)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "autocrafter_2"));

        // Tier 3 consumes a tier 2, which consumes a tier 1, and tier 1 comes from the shaped
        // crafting-table recipe below. A full tier 3 therefore costs one autocrafter_1, 3 + 10 =
        // 13 circuits, 5 gears and 4 diamonds.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModBlocks.AUTOCRAFTER_3.get(), 1))
                .addIngredient(ModBlocks.AUTOCRAFTER_2.get(), 1)
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 10)
                .addIngredient(Items.DIAMOND, 4)
                .craftingTime(300)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "autocrafter_3"));

        // --- MINER ---
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModBlocks.DRILL.get(), 1))
                .addIngredient(Items.IRON_INGOT, 10)
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 3)
                .addIngredient(ModItems.IRON_GEAR.get(), 3)
                .craftingTime(300)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "drill"));

        // Counting intermediates, one excavator needs 5 + 4 (two gears at 2 ingots each) + 1 (the
        // circuit) = 10 iron ingots, plus 2 copper ingots for the circuit's wire.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModBlocks.EXCAVATOR.get(), 1))
                .addIngredient(Items.IRON_INGOT, 5)
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 1)
                .addIngredient(ModItems.IRON_GEAR.get(), 2)
                .craftingTime(200)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "excavator"));

        // --- DEFENSE ---
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModBlocks.TURRET.get(), 1))
                .addIngredient(Items.IRON_INGOT, 20)
                .addIngredient(ModItems.IRON_GEAR.get(), 10)
                .addIngredient(Items.GREEN_CONCRETE, 4)
                .craftingTime(600)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "turret"));

        // The basic magazine is an ingredient of both upgraded magazines below, so those two
        // depend on this recipe to obtain their base item.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.MAGAZINE.get(), 1))
                .addIngredient(Items.IRON_INGOT, 4)
                .addIngredient(Items.GUNPOWDER, 1)
                .craftingTime(60)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "magazine"));

        // In total a piercing magazine costs 4 iron ingots, 1 gunpowder and 5 copper ingots.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.PIERCING_ROUNDS_MAGAZINE.get(), 1))
                .addIngredient(ModItems.MAGAZINE.get(), 1)
                .addIngredient(Items.COPPER_INGOT, 5)
                .craftingTime(60)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "piercing_rounds_magazine"));

        // At 2 gunpowder per run of the gunpowder recipe below, the 5 needed here take 3 runs: 6
        // sulfur and 6 coal or charcoal, with one gunpowder left over.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.EXPLOSIVE_ROUNDS_MAGAZINE.get(), 1))
                .addIngredient(ModItems.MAGAZINE.get(), 1)
                .addIngredient(Items.GUNPOWDER, 5)
                .craftingTime(60)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "explosive_rounds_magazine"));

        // --- MISC CRAFTERS ---
        AutocrafterRecipeBuilder.recipe(new ItemStack(Items.GUNPOWDER, 2))
                .addIngredient(ModItems.SULFUR.get(), 2)
                .addIngredient(Ingredient.of(Items.COAL, Items.CHARCOAL), 2)
                .craftingTime(60)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "gunpowder"));

        // No id is given, so the recipe is saved under the tag inspector's item id. The vanilla
        // builder refuses to save a recipe with no unlock criterion, which is why has_name_tag is
        // set.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.TAG_INSPECTOR.get())
                .requires(Items.NAME_TAG)
                .requires(Items.PAPER)
                .unlockedBy("has_name_tag", has(Items.NAME_TAG))
                .save(output);

        // --- INTERMEDIATES ---
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.IRON_GEAR.get(), 1))
                .addIngredient(Items.IRON_INGOT, 2)
                .craftingTime(60)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "iron_gear"));

        // Yields 2 wires per copper ingot, so the 3 wires a circuit needs take 2 runs and 2 copper
        // ingots, leaving one wire spare.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.COPPER_WIRE.get(), 2))
                .addIngredient(Items.COPPER_INGOT, 1)
                .craftingTime(60)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "copper_wire"));

        // Circuits appear as an ingredient in nine recipes here, including the autocrafter, drill,
        // excavator, radar, monitor and all three upgrades.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.ELECTRONIC_CIRCUIT.get(), 1))
                .addIngredient(ModItems.COPPER_WIRE.get(), 3)
                .addIngredient(Items.IRON_INGOT, 1)
                .craftingTime(60)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "electronic_circuit"));

        // --- RADAR ---
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModBlocks.RADAR.get(), 1))
                .addIngredient(Items.IRON_INGOT, 5)
                .addIngredient(ModItems.COPPER_WIRE.get(), 10)
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 5)
                .craftingTime(300)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "radar"));

        // The 15 circuits need 45 wires, which is 23 wire runs and 23 copper ingots. Together with
        // the circuits' own iron, the monitor costs 10 + 15 = 25 iron ingots.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModBlocks.RADAR_MONITOR.get(), 1))
                .addIngredient(Items.IRON_INGOT, 10)
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 15)
                .craftingTime(600)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "radar_monitor"));

        // --- UPGRADES ---
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.SPEED_UPGRADE_1.get(), 1))
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 5)
                .addIngredient(Items.IRON_INGOT, 1)
                .craftingTime(200)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "speed_upgrade_1"));

        // Tier 2 consumes two tier 1 upgrades, so its total is 10 + 10 = 20 circuits, 2 iron
        // ingots and 1 gold ingot.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.SPEED_UPGRADE_2.get(), 1))
                .addIngredient(ModItems.SPEED_UPGRADE_1.get(), 2)
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 10)
                .addIngredient(Items.GOLD_INGOT, 1)
                .craftingTime(400)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "speed_upgrade_2"));

        // Expanding both lower tiers, a tier 3 upgrade totals 40 + 15 = 55 circuits, 4 iron
        // ingots, 2 gold ingots and 1 diamond.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.SPEED_UPGRADE_3.get(), 1))
                .addIngredient(ModItems.SPEED_UPGRADE_2.get(), 2)
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 15)
                .addIngredient(Items.DIAMOND, 1)
                .craftingTime(600)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "speed_upgrade_3"));

        // --- SULFUR RECIPES ---
        List<ItemLike> sulfurOres = List.of(ModBlocks.SULFUR_ORE.get(), ModBlocks.DEEPSLATE_SULFUR_ORE.get());
        // The vanilla helper emits one furnace recipe per ore in the list, with ids built from the
        // result and ore names and "sulfur" as the recipe group. Each ore gives one sulfur and 0.7
        // experience after 200 ticks.
        oreSmelting(output, sulfurOres, RecipeCategory.MISC, ModItems.SULFUR.get(), 0.7f, 200, "sulfur");
        // Blasting takes 100 ticks against smelting's 200. The blasting part of the generated id
        // keeps these recipes from clashing with the smelting ones for the same ores.
        oreBlasting(output, sulfurOres, RecipeCategory.MISC, ModItems.SULFUR.get(), 0.7f, 100, "sulfur");

        // --- CRAFTING TABLE RECIPES ---

        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, ModBlocks.AUTOCRAFTER_1.get())
                .pattern(" I ")
                .pattern("ICI")
                .pattern(" I ")
                .define('I', Items.IRON_INGOT)
                .define('C', Items.CRAFTING_TABLE)
                .unlockedBy("has_iron_ingot", has(Items.IRON_INGOT))
                .save(output);

        // Places four sticks around an empty centre. The vanilla shaped builder fails datagen if a
        // pattern symbol is undefined or a defined symbol goes unused, so the keys must match the
        // pattern.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, ModBlocks.OAK_PIPE.get())
                .pattern(" S ")
                .pattern("S S")
                .pattern(" S ")
                .define('S', Items.STICK)
                .unlockedBy("has_stick", has(Items.STICK))
                .save(output);

        // Sticks run diagonally from bottom left, with iron at the top and middle right. Since no
        // count is given, the result is one wrench.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, ModItems.PIPE_WRENCH.get())
                .pattern(" I ")
                .pattern(" SI")
                .pattern("S  ")
                .define('S', Items.STICK)
                .define('I', Items.IRON_INGOT)
                .unlockedBy("has_iron_ingot", has(Items.IRON_INGOT))
                .save(output);

        // Recetas de Combinación de Tuberías (Shapeless)
        ShapelessRecipeBuilder.shapeless(RecipeCategory.BUILDING_BLOCKS, ModBlocks.COPPER_PIPE.get())
                .requires(Items.COPPER_INGOT)
                .requires(ModBlocks.OAK_PIPE.get())
                .unlockedBy("has_copper_ingot", has(Items.COPPER_INGOT))
                .save(output);

        // Each pipe tier is made by a shapeless recipe that consumes one pipe of the tier below
        // plus one ingot or gem.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.BUILDING_BLOCKS, ModBlocks.IRON_PIPE.get())
                .requires(Items.IRON_INGOT)
                .requires(ModBlocks.COPPER_PIPE.get())
                .unlockedBy("has_iron_ingot", has(Items.IRON_INGOT))
                .save(output);

        // Following the chain up from the oak pipe, a golden pipe costs 4 sticks plus one copper,
        // iron and gold ingot.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.BUILDING_BLOCKS, ModBlocks.GOLDEN_PIPE.get())
                .requires(Items.GOLD_INGOT)
                .requires(ModBlocks.IRON_PIPE.get())
                .unlockedBy("has_gold_ingot", has(Items.GOLD_INGOT))
                .save(output);

        // The diamond pipe is the top tier; no recipe here consumes it.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.BUILDING_BLOCKS, ModBlocks.DIAMOND_PIPE.get())
                .requires(Items.DIAMOND)
                .requires(ModBlocks.GOLDEN_PIPE.get())
                .unlockedBy("has_diamond", has(Items.DIAMOND))
                .save(output);
    }
}
