/*
 * Filter attribute that matches items by the namespace of their item registry key, with the id
 * "mod:<namespace>". The provider derives one attribute per stack from its item's namespace and
 * offers one selectable attribute for each namespace in the item registry. It also rebuilds
 * attributes from their ids. Preview items are the stacks from PipeFilter's list of available
 * items whose namespace matches.
 */
package com.zenlatec.simplelogistics.content.pipes.filter.attributes;

import com.zenlatec.simplelogistics.content.pipes.filter.ItemAttribute;
import com.zenlatec.simplelogistics.content.pipes.filter.ItemAttributeRegistry;
import com.zenlatec.simplelogistics.content.pipes.filter.PipeFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class AddedByAttribute implements ItemAttribute {
    private final String modId;
    /**
     * Filled on the first preview request and then returned for every later call on this instance,
     * whatever level is passed.
     */
    private transient List<ItemStack> cachedPreviewItems = null;

    public AddedByAttribute(String modId) {
        this.modId = modId;
    }

    @Override
    public String getAttributeId() { return "mod:" + modId; }

    /**
     * When no loaded mod container has this id, the namespace is shown with its first letter
     * capitalized; for example, "examplemod" becomes "Examplemod".
     */
    @Override
    public Component getDisplayName() {
        // Resolve the actual mod name from ModList
        String modName = ModList.get().getModContainerById(modId)
                .map(c -> c.getModInfo().getDisplayName())
                .orElse(StringUtils.capitalize(modId));
        return Component.translatable("simplelogistics.attribute.mod", modName);
    }

    @Override
    public boolean appliesTo(ItemStack stack, @Nullable Level level) {
        // Only the namespace is compared, so the stack's count and components do not affect the
        // match.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals(modId);
    }

    @Override
    public List<ItemStack> getPreviewItems(@Nullable Level level) {
        if (cachedPreviewItems != null) return cachedPreviewItems;

        List<ItemStack> previewItems = new ArrayList<>();
        List<ItemStack> cache = PipeFilter.getAllAvailableItems(level);
        for (ItemStack stack : cache) {
            if (BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals(modId)) {
                previewItems.add(stack.copy());
            }
        }

        cachedPreviewItems = previewItems;
        return previewItems;
    }

    public static class Provider implements ItemAttributeRegistry.AttributeProvider {
        /**
         * Built on the first call and then shared by every provider instance for the rest of the
         * run.
         */
        private static List<ItemAttribute> CACHED_SELECTABLES = null;

        @Override
        public List<ItemAttribute> getAttributes(ItemStack stack, @Nullable Level level) {
            return List.of(new AddedByAttribute(BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace()));
        }

        @Override
        public List<ItemAttribute> getAllSelectableAttributes() {
            if (CACHED_SELECTABLES != null) return CACHED_SELECTABLES;

            List<ItemAttribute> list = new ArrayList<>();
            // Dynamically find all mod IDs used in the registry
            Set<String> modIds = new HashSet<>();
            // The set drops repeated namespaces, so each one yields exactly one attribute. The
            // order of the list follows the set's iteration order, not registry order.
            for (Item item : BuiltInRegistries.ITEM) {
                modIds.add(BuiltInRegistries.ITEM.getKey(item).getNamespace());
            }
            for (String modId : modIds) {
                list.add(new AddedByAttribute(modId));
            }

            CACHED_SELECTABLES = list;
            return list;
        }

        @Override
        public ItemAttribute fromId(String id) {
            // Strips the four-character "mod:" prefix, so "mod:minecraft" gives the namespace
            // "minecraft". Any other id gives null.
            if (id.startsWith("mod:")) return new AddedByAttribute(id.substring(4));
            return null;
        }
    }
}
