/*
 * Describes one autocrafter recipe as up to 12 ingredient slots, each with its own count and
 * damage flag, plus a primary result with a chance, optional chance-based extra results, a
 * crafting time, required upgrade items and a handcraftable flag. The ingredient list and the two
 * per-slot arrays share one slot index, so slot i's ingredient, count and flag must stay aligned.
 * The nested Serializer reads and writes recipes as JSON through a map codec and over the network
 * through a stream codec, and the two formats lay the slots out differently. isInvalid and
 * isDuplicateOf let callers drop empty recipes and repeats.
 */
package com.zenlatec.simplelogistics.content.autocrafter.recipe;

import com.zenlatec.simplelogistics.core.registry.ModRecipeTypes;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class AutocrafterRecipe implements Recipe<RecipeInput> {
    private final ItemStack result;
    /**
     * Probability of the primary result; the JSON field result_chance defaults to 1.0, as do the
     * shorter constructors.
     */
    private final float resultChance;
    private final NonNullList<Ingredient> ingredients;
    /**
     * Per-slot amounts indexed like ingredients; isInvalid treats a slot whose count is 0 or less
     * as unused even if it holds an ingredient.
     */
    private final int[] ingredientCounts;
    /**
     * Per-slot flags aligned with ingredients; RecipeConverter sets them for slots filled from
     * tool ingredients.
     */
    private final boolean[] ingredientTakesDamage;
    /**
     * Read from the crafting_time JSON field, which defaults to 60, the same default the shorter
     * constructors use.
     */
    private final int baseCraftingSpeed;
    private final List<Item> requiredUpgrades;
    private final List<ChanceResult> additionalResults;
    private final boolean handcraftable;

    /**
     * A null takesDamage becomes 12 false flags, but counts is stored as given and must be at
     * least as long as every slot that isInvalid, the JSON getter and isDuplicateOf index.
     */
    public AutocrafterRecipe(ItemStack result, float resultChance, NonNullList<Ingredient> ingredients, int[] counts, boolean[] takesDamage, int baseCraftingSpeed, List<Item> requiredUpgrades, List<ChanceResult> additionalResults, boolean handcraftable) {
        this.result = result;
        this.resultChance = resultChance;
        this.ingredients = ingredients;
        this.ingredientCounts = counts;
        this.ingredientTakesDamage = takesDamage != null ? takesDamage : new boolean[12];
        this.baseCraftingSpeed = baseCraftingSpeed;
        this.requiredUpgrades = requiredUpgrades;
        this.additionalResults = additionalResults;
        this.handcraftable = handcraftable;
    }

    /**
     * Convenience form with result chance 1.0, no additional results and not handcraftable.
     */
    public AutocrafterRecipe(ItemStack result, NonNullList<Ingredient> ingredients, int[] counts, boolean[] takesDamage, int baseCraftingSpeed, List<Item> requiredUpgrades) {
        this(result, 1.0f, ingredients, counts, takesDamage, baseCraftingSpeed, requiredUpgrades, List.of(), false);
    }

    /**
     * Same defaults as above, with all 12 damage flags false.
     */
    public AutocrafterRecipe(ItemStack result, NonNullList<Ingredient> ingredients, int[] counts, int baseCraftingSpeed, List<Item> requiredUpgrades) {
        this(result, 1.0f, ingredients, counts, new boolean[12], baseCraftingSpeed, requiredUpgrades, List.of(), false);
    }
    
    /**
     * Also leaves the required upgrades empty.
     */
    public AutocrafterRecipe(ItemStack result, NonNullList<Ingredient> ingredients, int[] counts, int baseCraftingSpeed) {
        this(result, 1.0f, ingredients, counts, new boolean[12], baseCraftingSpeed, List.of(), List.of(), false);
    }

    /**
     * Uses the default crafting time of 60 and no upgrades.
     */
    public AutocrafterRecipe(ItemStack result, NonNullList<Ingredient> ingredients, int[] counts) {
        this(result, 1.0f, ingredients, counts, new boolean[12], 60, List.of(), List.of(), false);
    }

    public AutocrafterRecipe(ItemStack result, NonNullList<Ingredient> ingredients, int[] counts, List<Item> requiredUpgrades) {
        this(result, 1.0f, ingredients, counts, new boolean[12], 60, requiredUpgrades, List.of(), false);
    }

    public float getResultChance() {
        return resultChance;
    }

    public List<Item> getRequiredUpgrades() {
        return requiredUpgrades;
    }

    public int getBaseCraftingSpeed() {
        return baseCraftingSpeed;
    }

    public List<ChanceResult> getAdditionalResults() {
        return additionalResults;
    }

    public boolean isHandcraftable() {
        return handcraftable;
    }

    /**
     * Bounds-checked: a negative or too-large index returns 0 instead of throwing.
     */
    public int getCountFor(int index) {
        return (index >= 0 && index < ingredientCounts.length) ? ingredientCounts[index] : 0;
    }

    /**
     * Bounds-checked like getCountFor: an index outside the array gives false.
     */
    public boolean takesDamage(int index) {
        return index >= 0 && index < ingredientTakesDamage.length && ingredientTakesDamage[index];
    }

    /**
     * A copy, so callers can change its count or data without touching the stored stack.
     */
    public ItemStack getResult() {
        return result.copy();
    }

    @Override
    public boolean matches(RecipeInput input, Level level) {
        return false;
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeTypes.AUTOCRAFTER_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipeTypes.AUTOCRAFTER_TYPE.get();
    }

    /**
     * One extra output and its probability; the JSON chance field defaults to 1.0.
     */
    public record ChanceResult(ItemStack stack, float chance) {
        public static final Codec<ChanceResult> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                ItemStack.STRICT_CODEC.fieldOf("item").forGetter(ChanceResult::stack),
                Codec.FLOAT.optionalFieldOf("chance", 1.0f).forGetter(ChanceResult::chance)
        ).apply(inst, ChanceResult::new));

        /**
         * Writes the stack, then the float; the decoder reads them in that order because Java
         * evaluates constructor arguments left to right.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ChanceResult> STREAM_CODEC = StreamCodec.of(
                (buf, cr) -> {
                    ItemStack.STREAM_CODEC.encode(buf, cr.stack());
                    buf.writeFloat(cr.chance());
                },
                buf -> new ChanceResult(ItemStack.STREAM_CODEC.decode(buf), buf.readFloat())
        );
    }

    /**
     * Converts recipes to and from JSON through codec and to and from network bytes through
     * streamCodec; INSTANCE is the shared serializer object.
     */
    public static class Serializer implements RecipeSerializer<AutocrafterRecipe> {
        public static final Serializer INSTANCE = new Serializer();

        // Accepts either a single item id or a list of item ids
        private static final Codec<List<Item>> UPGRADES_CODEC = Codec.either(
                BuiltInRegistries.ITEM.byNameCodec(),
                BuiltInRegistries.ITEM.byNameCodec().listOf()
        ).xmap(
                either -> either.map(List::of, list -> list),
                list -> list.size() == 1 ? Either.left(list.getFirst()) : Either.right(list)
        );

        /**
         * On write, required_upgrades holding exactly one item is written as a bare id, otherwise
         * as a list. Ingredients encode only non-empty slots and decode from slot 0 upward, so a
         * recipe using slots 0 and 3 writes 2 entries and reads back into slots 0 and 1.
         */
        private static final MapCodec<AutocrafterRecipe> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(r -> r.result),
                Codec.FLOAT.optionalFieldOf("result_chance", 1.0f).forGetter(r -> r.resultChance),
                IngredientWithCount.CODEC.listOf().fieldOf("ingredients").forGetter(r -> {
                    List<IngredientWithCount> list = new ArrayList<>();
                    // Skipping empty slots keeps unused slots out of the JSON; ingredientCounts
                    // and ingredientTakesDamage must cover each slot read here.
                    for (int i = 0; i < Math.min(r.ingredients.size(), 12); i++) {
                        if (!r.ingredients.get(i).isEmpty()) {
                            list.add(new IngredientWithCount(r.ingredients.get(i), r.ingredientCounts[i], r.ingredientTakesDamage[i]));
                        }
                    }
                    return list;
                }),
                Codec.INT.optionalFieldOf("crafting_time", 60).forGetter(r -> r.baseCraftingSpeed),
                UPGRADES_CODEC.optionalFieldOf("required_upgrades", List.of()).forGetter(r -> r.requiredUpgrades),
                ChanceResult.CODEC.listOf().optionalFieldOf("additional_results", List.of()).forGetter(r -> r.additionalResults),
                Codec.BOOL.optionalFieldOf("handcraftable", false).forGetter(r -> r.handcraftable)
        ).apply(inst, (result, chance, ings, speed, upgrades, additionals, handcraftable) -> {
            // Rebuilds the fixed 12-slot layout: unused slots stay Ingredient.EMPTY with count 0
            // and flag false, and entries past the twelfth are ignored.
            NonNullList<Ingredient> ingredients = NonNullList.withSize(12, Ingredient.EMPTY);
            int[] counts = new int[12];
            boolean[] takesDamage = new boolean[12];
            for (int i = 0; i < Math.min(ings.size(), 12); i++) {
                ingredients.set(i, ings.get(i).ingredient);
                counts[i] = ings.get(i).count;
                takesDamage[i] = ings.get(i).takesDamage;
            }
            return new AutocrafterRecipe(result, chance, ingredients, counts, takesDamage, speed, upgrades, additionals, handcraftable);
        }));

        /**
         * Sends every slot of the list, empty ones included; on read the list is padded with EMPTY
         * or cut to 12, so 3 entries become slots 0 to 2 plus nine empty slots.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, NonNullList<Ingredient>> INGREDIENTS_STREAM_CODEC =
                Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()).map(
                        list -> {
                            NonNullList<Ingredient> nlp = NonNullList.withSize(12, Ingredient.EMPTY);
                            for (int i = 0; i < Math.min(list.size(), 12); i++) nlp.set(i, list.get(i));
                            return nlp;
                        },
                        ArrayList::new
                );

        /**
         * Counts travel as a list of var-ints and come back at the same length; unlike ingredients
         * they are not padded to 12.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, int[]> COUNTS_STREAM_CODEC =
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()).map(
                        list -> list.stream().mapToInt(Integer::intValue).toArray(),
                        array -> Arrays.stream(array).boxed().collect(Collectors.toList())
                ).cast();

        /**
         * Flags travel as a list of booleans, and the decoded array has exactly the list's length.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, boolean[]> TAKES_DAMAGE_STREAM_CODEC =
                ByteBufCodecs.BOOL.apply(ByteBufCodecs.list()).map(
                        list -> {
                            boolean[] arr = new boolean[list.size()];
                            for (int i = 0; i < list.size(); i++) arr[i] = list.get(i);
                            return arr;
                        },
                        array -> {
                            List<Boolean> list = new ArrayList<>();
                            for (boolean b : array) list.add(b);
                            return list;
                        }
                ).cast();

        /**
         * Field order is result, chance, ingredients, counts, flags, time, upgrades as registry
         * entries, extra results, handcraftable; the decoder reads the same order, so a new field
         * must sit at the same position on both sides.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, AutocrafterRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> {
                    // Encodes the copy from getResult, leaving the stored stack as it is.
                    ItemStack.STREAM_CODEC.encode(buf, recipe.getResult());
                    buf.writeFloat(recipe.getResultChance());
                    INGREDIENTS_STREAM_CODEC.encode(buf, recipe.ingredients);
                    COUNTS_STREAM_CODEC.encode(buf, recipe.ingredientCounts);
                    TAKES_DAMAGE_STREAM_CODEC.encode(buf, recipe.ingredientTakesDamage);
                    ByteBufCodecs.INT.encode(buf, recipe.baseCraftingSpeed);
                    ByteBufCodecs.registry(Registries.ITEM).apply(ByteBufCodecs.list()).encode(buf, recipe.requiredUpgrades);
                    ChanceResult.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, recipe.additionalResults);
                    buf.writeBoolean(recipe.isHandcraftable());
                },
                buf -> {
                    ItemStack result = ItemStack.STREAM_CODEC.decode(buf);
                    float chance = buf.readFloat();
                    NonNullList<Ingredient> ingredients = INGREDIENTS_STREAM_CODEC.decode(buf);
                    int[] counts = COUNTS_STREAM_CODEC.decode(buf);
                    boolean[] takesDamage = TAKES_DAMAGE_STREAM_CODEC.decode(buf);
                    int speed = ByteBufCodecs.INT.decode(buf);
                    List<Item> upgrades = ByteBufCodecs.registry(Registries.ITEM).apply(ByteBufCodecs.list()).decode(buf);
                    List<ChanceResult> additionals = ChanceResult.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf);
                    boolean handcraftable = buf.readBoolean();
                    return new AutocrafterRecipe(result, chance, ingredients, counts, takesDamage, speed, upgrades, additionals, handcraftable);
                }
        );

        @Override
        public MapCodec<AutocrafterRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, AutocrafterRecipe> streamCodec() {
            return STREAM_CODEC;
        }

        /**
         * One JSON ingredient entry; count defaults to 1 and takes_damage to false.
         */
        private record IngredientWithCount(Ingredient ingredient, int count, boolean takesDamage) {
            public static final Codec<IngredientWithCount> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                    Ingredient.CODEC.fieldOf("ingredient").forGetter(i -> i.ingredient),
                    Codec.INT.optionalFieldOf("count", 1).forGetter(i -> i.count),
                    Codec.BOOL.optionalFieldOf("takes_damage", false).forGetter(i -> i.takesDamage)
            ).apply(inst, IngredientWithCount::new));
        }
    }

    /**
     * True when no slot has both a non-empty ingredient and a positive count; for example a recipe
     * whose only ingredient has count 0 is invalid, and AutocrafterRecipeCache.addRecipe drops it.
     */
    public boolean isInvalid() {
        for (int i = 0; i < ingredients.size(); i++) {
            if (!ingredients.get(i).isEmpty() && ingredientCounts[i] > 0) return false;
        }
        return true;
    }

    /**
     * Compares result, chance (exact float equality), speed, flags, upgrades and all 12 slots.
     * Additional results are compared in order, item and chance. Both recipes need 12 ingredients and
     * arrays of at least length 12.
     */
    public boolean isDuplicateOf(AutocrafterRecipe other) {
        // Scalar fields are checked before the slot loop, so most mismatches return early.
        if (other == null) return false;
        if (!ItemStack.matches(this.result, other.result)) return false;
        if (this.resultChance != other.resultChance) return false;
        if (this.baseCraftingSpeed != other.baseCraftingSpeed) return false;
        if (this.handcraftable != other.handcraftable) return false;
        // List.equals, so the same upgrade items must appear in the same order.
        if (!this.requiredUpgrades.equals(other.requiredUpgrades)) return false;
        if (this.additionalResults.size() != other.additionalResults.size()) return false;
        for (int i = 0; i < this.additionalResults.size(); i++) {
            ChanceResult a = this.additionalResults.get(i);
            ChanceResult b = other.additionalResults.get(i);
            if (!ItemStack.matches(a.stack(), b.stack()) || a.chance() != b.chance()) return false;
        }

        for (int i = 0; i < 12; i++) {
            // Slots are compared with Ingredient.equals, then by count and damage flag.
            if (!this.ingredients.get(i).equals(other.ingredients.get(i))) return false;
            if (this.ingredientCounts[i] != other.ingredientCounts[i]) return false;
            if (this.ingredientTakesDamage[i] != other.ingredientTakesDamage[i]) return false;
        }
        return true;
    }
}
