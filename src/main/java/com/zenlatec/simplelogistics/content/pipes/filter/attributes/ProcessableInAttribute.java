/*
 * Decides whether an item can be processed in a blast furnace, in a smoker, or only in a plain
 * furnace, by asking the level's recipe manager for a matching recipe of each type. The nested
 * Provider reports which of these attributes a given stack has, lists the three selectable ones
 * and rebuilds one from its stored id. Matching sets are built lazily on first use and shared
 * between instances through a static map keyed by type. That map is emptied whenever the level
 * hands out a different recipe manager instance. Type strings other than the three known ones get
 * a generic label and match no item.
 */
package com.zenlatec.simplelogistics.content.pipes.filter.attributes;

import com.zenlatec.simplelogistics.content.pipes.filter.ItemAttribute;
import com.zenlatec.simplelogistics.content.pipes.filter.ItemAttributeRegistry;
import com.zenlatec.simplelogistics.content.pipes.filter.PipeFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ProcessableInAttribute implements ItemAttribute {
    private final String type;

    /**
     * One matching-item set per type string, shared by all instances; entries belong to
     * lastRecipeManager and are cleared together when that changes.
     */
    private static final Map<String, Set<Item>> GLOBAL_CACHE = new ConcurrentHashMap<>();

    /**
     * The recipe manager the global cache was built against, compared by identity with != so a
     * different manager object empties the cache even if its recipes are equal.
     */
    private static RecipeManager lastRecipeManager = null;

    // Lazy cache
    private transient Set<Item> cachedValidItems = null;

    public ProcessableInAttribute(String type) {
        this.type = type;
    }

    @Override
    public String getAttributeId() {
        return "smelting:" + this.type;
    }

    @Override
    public Component getDisplayName() {
        MutableComponent component = switch (this.type) {
            case "blast" ->
                    Component.translatable("simplelogistics.attribute.smelting.blast");
            case "smoke" ->
                    Component.translatable("simplelogistics.attribute.smelting.smoke");
            case "furnace_only" ->
                    Component.translatable("simplelogistics.attribute.smelting.furnace_only");
            default ->
                    Component.translatable("simplelogistics.attribute.smelting.default", this.type);
        };
        return component;
    }

    /**
     * Builds the set of matching items, reusing the global cache until the recipe manager changes.
     */
    private void initCache(Level level) {
        // Once an instance holds a set, later calls return here without looking at the recipe
        // manager again.
        if (this.cachedValidItems != null) {
            return;
        }

        RecipeManager currentManager = level.getRecipeManager();

        // The manager check and the cache lookup share one lock so a clear and a read for the same
        // manager cannot interleave.
        synchronized (ProcessableInAttribute.class) {
            if (lastRecipeManager != currentManager) {
                GLOBAL_CACHE.clear();
                lastRecipeManager = currentManager;
            }

            if (GLOBAL_CACHE.containsKey(this.type)) {
                this.cachedValidItems = GLOBAL_CACHE.get(this.type);
                return;
            }
        }

        // The scan runs outside the lock; its result is published below only if the manager has
        // not changed in the meantime.
        Set<Item> newCache = new HashSet<>();

        // Items from the available item list (may carry custom data)
        for (ItemStack stack : PipeFilter.getAllAvailableItems(level)) {
            if (newCache.contains(stack.getItem())) continue;

            SingleRecipeInput input = new SingleRecipeInput(stack);
            boolean hasBlast = currentManager.getRecipeFor(RecipeType.BLASTING, input, level).isPresent();
            boolean hasSmoke = currentManager.getRecipeFor(RecipeType.SMOKING, input, level).isPresent();
            boolean hasSmelt = currentManager.getRecipeFor(RecipeType.SMELTING, input, level).isPresent();

            // For furnace_only an item needs a smelting recipe and neither a blasting nor a
            // smoking one, e.g. an item with smelting and blasting recipes matches blast but not
            // furnace_only.
            boolean matches = switch (this.type) {
                case "blast" -> hasBlast;
                case "smoke" -> hasSmoke;
                case "furnace_only" -> hasSmelt && !hasBlast && !hasSmoke;
                default -> false;
            };

            if (matches) {
                newCache.add(stack.getItem());
            }
        }

        // Plain items from the registry
        for (Item item : BuiltInRegistries.ITEM) {
            if (newCache.contains(item)) continue;

            ItemStack stack = new ItemStack(item);
            SingleRecipeInput input = new SingleRecipeInput(stack);
            boolean hasBlast = currentManager.getRecipeFor(RecipeType.BLASTING, input, level).isPresent();
            boolean hasSmoke = currentManager.getRecipeFor(RecipeType.SMOKING, input, level).isPresent();
            boolean hasSmelt = currentManager.getRecipeFor(RecipeType.SMELTING, input, level).isPresent();

            boolean matches = switch (this.type) {
                case "blast" -> hasBlast;
                case "smoke" -> hasSmoke;
                case "furnace_only" -> hasSmelt && !hasBlast && !hasSmoke;
                default -> false;
            };

            if (matches) {
                newCache.add(item);
            }
        }

        synchronized (ProcessableInAttribute.class) {
            // If the manager changed during the scan, the new set is kept only by this instance
            // and not published.
            if (lastRecipeManager == currentManager) {
                GLOBAL_CACHE.put(this.type, newCache);
            }
        }
        this.cachedValidItems = newCache;
    }

    @Override
    public boolean appliesTo(ItemStack stack, @Nullable Level level) {
        // Without a level there is no recipe manager, so nothing matches.
        if (level == null) return false;

        if (this.cachedValidItems == null) {
            initCache(level);
        }

        // Membership is by item alone, so components and count on the tested stack do not matter.
        return this.cachedValidItems.contains(stack.getItem());
    }

    @Override
    public List<ItemStack> getPreviewItems(@Nullable Level level) {
        if (level == null) return List.of();

        if (this.cachedValidItems == null) {
            initCache(level);
        }

        List<ItemStack> previewItems = new ArrayList<>();
        // Previews come only from the available-items list and are copies, so callers can change
        // them freely.
        for (ItemStack stack : PipeFilter.getAllAvailableItems(level)) {
            if (this.cachedValidItems.contains(stack.getItem())) {
                previewItems.add(stack.copy());
            }
        }

        return previewItems;
    }

    public static class Provider implements ItemAttributeRegistry.AttributeProvider {

        @Override
        public List<ItemAttribute> getAttributes(ItemStack stack, @Nullable Level level) {
            if (level == null) return List.of();

            List<ItemAttribute> list = new ArrayList<>();
            SingleRecipeInput input = new SingleRecipeInput(stack);

            // Same three recipe checks as the cache build, but against this exact stack rather
            // than a whole item list.
            boolean hasBlast = level.getRecipeManager().getRecipeFor(RecipeType.BLASTING, input, level).isPresent();
            boolean hasSmoke = level.getRecipeManager().getRecipeFor(RecipeType.SMOKING, input, level).isPresent();
            boolean hasSmelt = level.getRecipeManager().getRecipeFor(RecipeType.SMELTING, input, level).isPresent();

            if (hasBlast) list.add(new ProcessableInAttribute("blast"));
            if (hasSmoke) list.add(new ProcessableInAttribute("smoke"));
            // furnace_only is never reported together with blast or smoke, matching the rule used
            // when building the sets.
            if (hasSmelt && !hasBlast && !hasSmoke) list.add(new ProcessableInAttribute("furnace_only"));

            return list;
        }

        @Override
        public List<ItemAttribute> getAllSelectableAttributes() {
            return List.of(
                    new ProcessableInAttribute("blast"),
                    new ProcessableInAttribute("smoke"),
                    new ProcessableInAttribute("furnace_only")
            );
        }

        @Override
        public ItemAttribute fromId(String id) {
            // "smelting:" is 9 characters, so "smelting:smoke" yields type "smoke"; ids without
            // this prefix return null.
            if (id.startsWith("smelting:")) return new ProcessableInAttribute(id.substring(9));
            return null;
        }
    }
}
