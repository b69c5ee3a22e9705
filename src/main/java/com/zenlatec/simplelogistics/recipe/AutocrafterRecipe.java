/*
 * Defines a machine recipe with up to 12 ingredient slots. Each slot has a required count and a
 * takes-damage flag. The recipe also has a primary result with a chance, extra results with
 * chances, a crafting time and a list of required upgrade items. The nested Serializer reads the
 * JSON form, where ingredients are a compact list, and spreads it into fixed 12-slot arrays; it
 * also writes and reads the same data over the network in a fixed field order. isInvalid and
 * isDuplicateOf let a cache reject recipes with no usable ingredient, or recipes equal in every
 * stored value to one it already holds.
 */
package com.zenlatec.simplelogistics.recipe;

import com.zenlatec.simplelogistics.registry.ModRecipeTypes;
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
    private final float resultChance;
    private final NonNullList<Ingredient> ingredients;
    /**
     * Indexed in step with ingredients: slot i needs ingredientCounts[i] of ingredients.get(i) per
     * craft.
     */
    private final int[] ingredientCounts; // per ingredient
    private final boolean[] ingredientTakesDamage; // per ingredient
    /**
     * Stored under the JSON key crafting_time; both the JSON default and the shorter constructors
     * use 60.
     */
    private final int baseCraftingSpeed;
    /**
     * Order matters here, because isDuplicateOf compares this list with equals.
     */
    private final List<Item> requiredUpgrades;
    private final List<ChanceResult> additionalResults;

    public AutocrafterRecipe(ItemStack result, float resultChance, NonNullList<Ingredient> ingredients, int[] ingredientCounts, boolean[] ingredientTakesDamage, int baseCraftingSpeed, List<Item> requiredUpgrades, List<ChanceResult> additionalResults) {
        this.result = result;
        this.resultChance = resultChance;
        this.ingredients = ingredients;
        this.ingredientCounts = ingredientCounts;
        // A null flag array becomes 12 false entries so that takesDamage and isDuplicateOf can
        // index it. The other arrays and lists are stored as given, not copied.
        this.ingredientTakesDamage = ingredientTakesDamage != null ? ingredientTakesDamage : new boolean[12];
        this.baseCraftingSpeed = baseCraftingSpeed;
        this.requiredUpgrades = requiredUpgrades;
        this.additionalResults = additionalResults;
    }

    /**
     * Each shorter constructor below fills what it omits with a result chance of 1.0, no
     * additional results and, where absent, all-false damage flags, no upgrades and a crafting
     * time of 60.
     */
    public AutocrafterRecipe(ItemStack result, NonNullList<Ingredient> ingredients, int[] ingredientCounts, boolean[] ingredientTakesDamage, int baseCraftingSpeed, List<Item> requiredUpgrades) {
        this(result, 1.0f, ingredients, ingredientCounts, ingredientTakesDamage, baseCraftingSpeed, requiredUpgrades, List.of());
    }

    public AutocrafterRecipe(ItemStack result, NonNullList<Ingredient> ingredients, int[] ingredientCounts, int baseCraftingSpeed, List<Item> requiredUpgrades) {
        this(result, 1.0f, ingredients, ingredientCounts, new boolean[12], baseCraftingSpeed, requiredUpgrades, List.of());
    }

    public AutocrafterRecipe(ItemStack result, NonNullList<Ingredient> ingredients, int[] ingredientCounts, int baseCraftingSpeed) {
        this(result, 1.0f, ingredients, ingredientCounts, new boolean[12], baseCraftingSpeed, List.of(), List.of());
    }

    public AutocrafterRecipe(ItemStack result, NonNullList<Ingredient> ingredients, int[] ingredientCounts) {
        this(result, 1.0f, ingredients, ingredientCounts, new boolean[12], 60, List.of(), List.of());
    }

    public AutocrafterRecipe(ItemStack result, NonNullList<Ingredient> ingredients, int[] ingredientCounts, List<Item> requiredUpgrades) {
        this(result, 1.0f, ingredients, ingredientCounts, new boolean[12], 60, requiredUpgrades, List.of());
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

    /**
     * An index outside the counts array yields 0 instead of throwing, e.g. getCountFor(12) on a
     * 12-slot recipe gives 0.
     */
    public int getCountFor(int index) {
        return (index >= 0 && index < ingredientCounts.length) ? ingredientCounts[index] : 0;
    }

    /**
     * Out-of-range indexes read as false, as for getCountFor.
     */
    public boolean takesDamage(int index) {
        return index >= 0 && index < ingredientTakesDamage.length && ingredientTakesDamage[index];
    }

    /**
     * Returns a copy, so callers may change its count or components; getResultItem below hands out
     * the stored stack itself.
     */
    public ItemStack getResult() {
        return result.copy();
    }

    @Override
    public boolean matches(RecipeInput input, Level level) {
        // Reports no match for any input, so any lookup that relies on Recipe.matches never
        // selects this recipe.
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
        // The stored stack is returned, not a copy, so changing it would change the recipe's
        // result.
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
     * Pairs one extra output with its chance. In JSON the item is required and chance defaults to
     * 1.0.
     */
    public record ChanceResult(ItemStack stack, float chance) {
        public static final Codec<ChanceResult> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                ItemStack.STRICT_CODEC.fieldOf("item").forGetter(ChanceResult::stack),
                Codec.FLOAT.optionalFieldOf("chance", 1.0f).forGetter(ChanceResult::chance)
        ).apply(inst, ChanceResult::new));

        /**
         * Writes the stack, then the chance as a 4-byte float; decoding reads them back in that
         * same order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ChanceResult> STREAM_CODEC = StreamCodec.of(
                (buf, cr) -> { ItemStack.STREAM_CODEC.encode(buf, cr.stack()); buf.writeFloat(cr.chance()); },
                buf -> new ChanceResult(ItemStack.STREAM_CODEC.decode(buf), buf.readFloat())
        );
    }

    public static class Serializer implements RecipeSerializer<AutocrafterRecipe> {
        public static final Serializer INSTANCE = new Serializer();

        /**
         * Accepts either one item id or a list of ids; a single id decodes to a one-element list.
         * When encoding, a list of exactly one item is written as a bare id, and any other size,
         * including empty, is written as a list.
         */
        private static final Codec<List<Item>> UPGRADES_CODEC = Codec.either(
                BuiltInRegistries.ITEM.byNameCodec(),
                BuiltInRegistries.ITEM.byNameCodec().listOf()
        ).xmap(
                either -> either.map(List::of, list -> list),
                list -> list.size() == 1 ? Either.left(list.getFirst()) : Either.right(list)
        );

        /**
         * Only non-empty slots among the first 12 are written, so gaps close up on a round trip.
         * For example, slots [A, empty, B] encode as two entries and decode back into slots 0 and
         * 1.
         */
        private static final MapCodec<AutocrafterRecipe> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(r -> r.result),
                Codec.FLOAT.optionalFieldOf("result_chance", 1.0f).forGetter(r -> r.resultChance),
                IngredientWithCount.CODEC.listOf().fieldOf("ingredients").forGetter(r -> {
                    List<IngredientWithCount> list = new ArrayList<>();
                    for (int i = 0; i < Math.min(r.ingredients.size(), 12); i++) {
                        if (!r.ingredients.get(i).isEmpty()) {
                            // Counts and flags are read at the ingredient's index, so both arrays
                            // must reach at least as far as the last occupied slot.
                            list.add(new IngredientWithCount(r.ingredients.get(i), r.ingredientCounts[i], r.ingredientTakesDamage[i]));
                        }
                    }
                    return list;
                }),
                Codec.INT.optionalFieldOf("crafting_time", 60).forGetter(r -> r.baseCraftingSpeed),
                Serializer.UPGRADES_CODEC.optionalFieldOf("required_upgrades", List.of()).forGetter(r -> r.requiredUpgrades),
                ChanceResult.CODEC.listOf().optionalFieldOf("additional_results", List.of()).forGetter(r -> r.additionalResults)
        ).apply(inst, (result, chance, ings, speed, upgrades, additionals) -> {
            // Decoding always builds full 12-slot arrays. Entries past the twelfth are dropped,
            // and unused slots stay EMPTY with count 0 and no damage.
            NonNullList<Ingredient> ingredients = NonNullList.withSize(12, Ingredient.EMPTY);
            int[] counts = new int[12];
            boolean[] takesDamage = new boolean[12];
            for (int i = 0; i < Math.min(ings.size(), 12); i++) {
                ingredients.set(i, ings.get(i).ingredient);
                counts[i] = ings.get(i).count;
                takesDamage[i] = ings.get(i).takesDamage;
            }
            return new AutocrafterRecipe(result, chance, ingredients, counts, takesDamage, speed, upgrades, additionals);
        }));

        /**
         * Encoding writes every slot in the list, empties included; decoding pads or trims the
         * result to exactly 12 slots.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, NonNullList<Ingredient>> INGREDIENTS_STREAM_CODEC = 
                Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list())
                .map(list -> {
                    NonNullList<Ingredient> nlp = NonNullList.withSize(12, Ingredient.EMPTY);
                    for (int i = 0; i < Math.min(list.size(), 12); i++) nlp.set(i, list.get(i));
                    return nlp;
                }, ArrayList::new);

        /**
         * Counts travel as a var-int list and decode to an array of the sender's length, with no
         * padding to 12.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, int[]> COUNTS_STREAM_CODEC = 
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list())
                .map(list -> list.stream().mapToInt(Integer::intValue).toArray(), 
                        array -> Arrays.stream(array).boxed().collect(Collectors.toList()))
                .cast();

        /**
         * Like the counts, the decoded flag array keeps the sender's length.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, boolean[]> TAKES_DAMAGE_STREAM_CODEC =
                ByteBufCodecs.BOOL.apply(ByteBufCodecs.list())
                .map(list -> {
                    boolean[] arr = new boolean[list.size()];
                    for (int i = 0; i < list.size(); i++) arr[i] = list.get(i);
                    return arr;
                }, array -> {
                    List<Boolean> list = new ArrayList<>();
                    for (boolean b : array) list.add(b);
                    return list;
                })
                .cast();

        /**
         * The decoder reads fields in exactly the order the encoder writes them, so adding or
         * moving a field means changing both lambdas together.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, AutocrafterRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> {
                    ItemStack.STREAM_CODEC.encode(buf, recipe.getResult());
                    buf.writeFloat(recipe.getResultChance());
                    INGREDIENTS_STREAM_CODEC.encode(buf, recipe.ingredients);
                    COUNTS_STREAM_CODEC.encode(buf, recipe.ingredientCounts);
                    TAKES_DAMAGE_STREAM_CODEC.encode(buf, recipe.ingredientTakesDamage);
                    // Crafting time goes as a fixed 4-byte int, unlike the var-int counts.
                    ByteBufCodecs.INT.encode(buf, recipe.baseCraftingSpeed);
                    // Upgrades are written as item registry references, so both sides need
                    // matching item registries.
                    ByteBufCodecs.registry(Registries.ITEM).apply(ByteBufCodecs.list()).encode(buf, recipe.requiredUpgrades);
                    ChanceResult.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, recipe.additionalResults);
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
                    return new AutocrafterRecipe(result, chance, ingredients, counts, takesDamage, speed, upgrades, additionals);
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
         * JSON shape of one ingredient entry; count defaults to 1 and takes_damage to false when
         * omitted.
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
     * A recipe is invalid when no slot holds a non-empty ingredient with a count above zero. For
     * example, a single ingredient with count 0 is still invalid. Expects ingredientCounts to be
     * at least as long as ingredients.
     */
    public boolean isInvalid() {
        for (int i = 0; i < ingredients.size(); i++) {
            if (!ingredients.get(i).isEmpty() && ingredientCounts[i] > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares every stored value. Results use ItemStack.matches (item, count and components), and
     * chances and crafting time must be exactly equal. Upgrades and additional results are
     * compared in list order, then all 12 ingredient slots via Ingredient.equals. The same
     * upgrades in a different order therefore do not count as a duplicate. Both recipes need at
     * least 12 entries in each slot array.
     */
    public boolean isDuplicateOf(AutocrafterRecipe other) {
        if (other == null) return false;
        if (!ItemStack.matches(this.result, other.result)) return false;
        if (this.resultChance != other.resultChance) return false;
        if (this.baseCraftingSpeed != other.baseCraftingSpeed) return false;
        if (!this.requiredUpgrades.equals(other.requiredUpgrades)) return false;
        if (this.additionalResults.size() != other.additionalResults.size()) return false;
        for (int i = 0; i < this.additionalResults.size(); i++) {
            ChanceResult a = this.additionalResults.get(i);
            ChanceResult b = other.additionalResults.get(i);
            if (!ItemStack.matches(a.stack(), b.stack()) || a.chance() != b.chance()) return false;
        }
        for (int i = 0; i < 12; i++) {
            if (!this.ingredients.get(i).equals(other.ingredients.get(i))) return false;
            if (this.ingredientCounts[i] != other.ingredientCounts[i]) return false;
            if (this.ingredientTakesDamage[i] != other.ingredientTakesDamage[i]) return false;
        }
        return true;
    }
}
