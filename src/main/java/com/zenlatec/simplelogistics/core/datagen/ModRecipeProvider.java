/*
 * Generates the mod's recipe JSON during data generation by sending every recipe to the one
 * RecipeOutput passed to buildRecipes. Most recipes go through AutocrafterRecipeBuilder with
 * per-ingredient counts, a crafting time and an explicit id in the simplelogistics namespace. The
 * tag inspector, first autocrafter, wrench and pipes use vanilla shaped and shapeless builders,
 * and sulfur ores get furnace and blast furnace recipes. Many recipes feed each other: gears, wire
 * and circuits are inputs to most machines, and higher tiers consume the tier below. Every id must
 * be unique, since the vanilla provider fails the run on a duplicate.
 */
package com.zenlatec.simplelogistics.core.datagen;

import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModItems;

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

public class ModRecipeProvider extends RecipeProvider {
    public ModRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
        // Tier 2 consumes a tier 1 autocrafter, which comes from the shaped recipe further down.
        // Traced to raw materials: 5 gears at 2 iron each is 10 iron, and 3 circuits need 9 wire
        // plus 3 iron, where 9 wire takes 5 copper ingots at 2 wire per ingot, giving 13 iron and
        // 5 copper on top of the tier 1.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModBlocks.AUTOCRAFTER_2.get(), 1))
                .addIngredient(ModBlocks.AUTOCRAFTER_1.get(), 1)
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 3)
                .addIngredient(ModItems.IRON_GEAR.get(), 5)
                .craftingTime(200)
                .handcraftable()
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "autocrafter_2"));

        // Tier 3 follows the same chain, consuming a tier 2 and adding diamonds.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModBlocks.AUTOCRAFTER_3.get(), 1))
                .addIngredient(ModBlocks.AUTOCRAFTER_2.get(), 1)
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 10)
                .addIngredient(Items.DIAMOND, 4)
                .craftingTime(300)
                .handcraftable()
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "autocrafter_3"));

        AutocrafterRecipeBuilder.recipe(new ItemStack(ModBlocks.DRILL.get(), 1))
                .addIngredient(Items.IRON_INGOT, 10)
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 3)
                .addIngredient(ModItems.IRON_GEAR.get(), 3)
                .craftingTime(300)
                .handcraftable()
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "drill"));

        AutocrafterRecipeBuilder.recipe(new ItemStack(ModBlocks.EXCAVATOR.get(), 1))
                .addIngredient(Items.IRON_INGOT, 5)
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 1)
                .addIngredient(ModItems.IRON_GEAR.get(), 2)
                .craftingTime(200)
                .handcraftable()
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "excavator"));

        // At 600, the turret shares the longest crafting time here with the radar monitor and
        // speed upgrade 3.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModBlocks.TURRET.get(), 1))
                .addIngredient(Items.IRON_INGOT, 20)
                .addIngredient(ModItems.IRON_GEAR.get(), 10)
                .addIngredient(Items.GREEN_CONCRETE, 4)
                .craftingTime(600)
                .handcraftable()
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "turret"));

        // The base magazine is also an input of both variants below, so a piercing rounds magazine
        // traces back to 4 iron, 1 gunpowder and 5 copper ingots.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.MAGAZINE.get(), 1))
                .addIngredient(Items.IRON_INGOT, 4)
                .addIngredient(Items.GUNPOWDER, 1)
                .craftingTime(60)
                .handcraftable()
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "magazine"));

        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.PIERCING_ROUNDS_MAGAZINE.get(), 1))
                .addIngredient(ModItems.MAGAZINE.get(), 1)
                .addIngredient(Items.COPPER_INGOT, 5)
                .craftingTime(60)
                .handcraftable()
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "piercing_rounds_magazine"));

        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.EXPLOSIVE_ROUNDS_MAGAZINE.get(), 1))
                .addIngredient(ModItems.MAGAZINE.get(), 1)
                .addIngredient(Items.GUNPOWDER, 5)
                .craftingTime(60)
                .handcraftable()
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "explosive_rounds_magazine"));

        // The only autocrafter recipe here without handcraftable(). Ingredient.of accepts coal or
        // charcoal for the same count of 2, and the output stack of 2 means each batch turns two
        // sulfur into two gunpowder; sulfur itself comes from the ore recipes below.
        AutocrafterRecipeBuilder.recipe(new ItemStack(Items.GUNPOWDER, 2))
                .addIngredient(ModItems.SULFUR.get(), 2)
                .addIngredient(Ingredient.of(Items.COAL, Items.CHARCOAL), 2)
                .craftingTime(60)
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "gunpowder"));

        // save without an id makes the vanilla builder derive the id from the result item's
        // registry name. unlockedBy is required, because vanilla builders reject a recipe with no
        // criterion; here the recipe unlocks once the player holds a name tag.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.TAG_INSPECTOR.get())
                .requires(Items.NAME_TAG)
                .requires(Items.PAPER)
                .unlockedBy("has_name_tag", has(Items.NAME_TAG))
                .save(output);

        // Gear, wire and circuit are the intermediates that most machine recipes consume.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.IRON_GEAR.get(), 1))
                .addIngredient(Items.IRON_INGOT, 2)
                .craftingTime(60)
                .handcraftable()
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "iron_gear"));

        // Yields 2 wire per copper ingot, set by the output stack count.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.COPPER_WIRE.get(), 2))
                .addIngredient(Items.COPPER_INGOT, 1)
                .craftingTime(60)
                .handcraftable()
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "copper_wire"));

        // One circuit needs 3 wire, which is 1.5 copper ingots at 2 wire per ingot, plus one iron
        // ingot.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.ELECTRONIC_CIRCUIT.get(), 1))
                .addIngredient(ModItems.COPPER_WIRE.get(), 3)
                .addIngredient(Items.IRON_INGOT, 1)
                .craftingTime(60)
                .handcraftable()
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "electronic_circuit"));

        AutocrafterRecipeBuilder.recipe(new ItemStack(ModBlocks.RADAR.get(), 1))
                .addIngredient(Items.IRON_INGOT, 5)
                .addIngredient(ModItems.COPPER_WIRE.get(), 10)
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 5)
                .craftingTime(300)
                .handcraftable()
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "radar"));

        AutocrafterRecipeBuilder.recipe(new ItemStack(ModBlocks.RADAR_MONITOR.get(), 1))
                .addIngredient(Items.IRON_INGOT, 10)
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 15)
                .craftingTime(600)
                .handcraftable()
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "radar_monitor"));

        // Speed upgrades chain: each tier 2 consumes two tier 1 and each tier 3 consumes two tier
        // 2, so one tier 3 contains four tier 1. Its circuit total is 4 × 5 + 2 × 10 + 15 = 55,
        // plus 4 iron, 2 gold and 1 diamond.
        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.SPEED_UPGRADE_1.get(), 1))
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 5)
                .addIngredient(Items.IRON_INGOT, 1)
                .craftingTime(200)
                .handcraftable()
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "speed_upgrade_1"));

        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.SPEED_UPGRADE_2.get(), 1))
                .addIngredient(ModItems.SPEED_UPGRADE_1.get(), 2)
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 10)
                .addIngredient(Items.GOLD_INGOT, 1)
                .craftingTime(400)
                .handcraftable()
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "speed_upgrade_2"));

        AutocrafterRecipeBuilder.recipe(new ItemStack(ModItems.SPEED_UPGRADE_3.get(), 1))
                .addIngredient(ModItems.SPEED_UPGRADE_2.get(), 2)
                .addIngredient(ModItems.ELECTRONIC_CIRCUIT.get(), 15)
                .addIngredient(Items.DIAMOND, 1)
                .craftingTime(600)
                .handcraftable()
                .save(output, ResourceLocation.fromNamespaceAndPath("simplelogistics", "speed_upgrade_3"));

        // One list feeds both cooking recipes. The vanilla helpers write one recipe per listed
        // ore, name it after the result with a _from_smelting or _from_blasting suffix and the
        // input, and group the recipes as sulfur. Both give 0.7 experience; the blast furnace
        // takes 100 ticks against the furnace's 200.
        List<ItemLike> sulfurOres = List.of(ModBlocks.SULFUR_ORE.get(), ModBlocks.DEEPSLATE_SULFUR_ORE.get());
        oreSmelting(output, sulfurOres, RecipeCategory.MISC, ModItems.SULFUR.get(), 0.7f, 200, "sulfur");
        oreBlasting(output, sulfurOres, RecipeCategory.MISC, ModItems.SULFUR.get(), 0.7f, 100, "sulfur");

        // The first autocrafter is made on an ordinary crafting table rather than through the
        // autocrafter recipes above, so it is the entry point of the tier chain: four iron ingots
        // around a crafting table in a plus shape, corners empty.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, ModBlocks.AUTOCRAFTER_1.get())
                .pattern(" I ")
                .pattern("ICI")
                .pattern(" I ")
                .define('I', Items.IRON_INGOT)
                .define('C', Items.CRAFTING_TABLE)
                .unlockedBy("has_iron_ingot", has(Items.IRON_INGOT))
                .save(output);

        // Four sticks in a ring with an empty centre give one oak pipe.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, ModBlocks.OAK_PIPE.get())
                .pattern(" S ")
                .pattern("S S")
                .pattern(" S ")
                .define('S', Items.STICK)
                .unlockedBy("has_stick", has(Items.STICK))
                .save(output);

        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, ModItems.PIPE_WRENCH.get())
                .pattern(" I ")
                .pattern(" SI")
                .pattern("S  ")
                .define('S', Items.STICK)
                .define('I', Items.IRON_INGOT)
                .unlockedBy("has_iron_ingot", has(Items.IRON_INGOT))
                .save(output);

        // Each pipe tier surrounds one material with eight pipes of the tier below and yields 8,
        // so the material costs 1/8 per pipe. A diamond pipe therefore traces back to one oak pipe
        // of four sticks, plus 1/8 each of a copper ingot, iron ingot, gold ingot and diamond.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, ModBlocks.COPPER_PIPE.get(), 8)
                .pattern("PPP")
                .pattern("PMP")
                .pattern("PPP")
                .define('P', ModBlocks.OAK_PIPE.get())
                .define('M', Items.COPPER_INGOT)
                .unlockedBy("has_copper_ingot", has(Items.COPPER_INGOT))
                .save(output);

        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, ModBlocks.IRON_PIPE.get(), 8)
                .pattern("PPP")
                .pattern("PMP")
                .pattern("PPP")
                .define('P', ModBlocks.COPPER_PIPE.get())
                .define('M', Items.IRON_INGOT)
                .unlockedBy("has_iron_ingot", has(Items.IRON_INGOT))
                .save(output);

        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, ModBlocks.GOLDEN_PIPE.get(), 8)
                .pattern("PPP")
                .pattern("PMP")
                .pattern("PPP")
                .define('P', ModBlocks.IRON_PIPE.get())
                .define('M', Items.GOLD_INGOT)
                .unlockedBy("has_gold_ingot", has(Items.GOLD_INGOT))
                .save(output);

        // Last tier of the chain; it consumes golden pipes.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, ModBlocks.DIAMOND_PIPE.get(), 8)
                .pattern("PPP")
                .pattern("PMP")
                .pattern("PPP")
                .define('P', ModBlocks.GOLDEN_PIPE.get())
                .define('M', Items.DIAMOND)
                .unlockedBy("has_diamond", has(Items.DIAMOND))
                .save(output);
    }
}
