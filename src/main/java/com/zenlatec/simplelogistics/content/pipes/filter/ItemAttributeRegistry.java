/*
 * Holds attribute providers in one static list and answers every query by asking each provider in
 * registration order. Attribute lists for a stack are concatenated across providers. An id
 * resolves to the first provider's non-null result. Selectable attributes are concatenated the
 * same way. Providers must be registered before a lookup, or stored attribute ids resolve to null.
 */
package com.zenlatec.simplelogistics.content.pipes.filter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Centralised manager for Attribute Providers.
 * Handles evaluation, lookup, and selectable UI enumerations.
 */
public class ItemAttributeRegistry {

    public interface AttributeProvider {
        List<ItemAttribute> getAttributes(ItemStack stack, @Nullable Level level);
        /**
         * Return null for ids this provider does not own, so getById moves on to the next
         * provider.
         */
        @Nullable ItemAttribute fromId(String id);
        /**
         * Returns a list of complex attributes that should be individually selectable
         * in the GUI (e.g. specific Modded Groups).
         */
        default List<ItemAttribute> getAllSelectableAttributes() {
            return List.of();
        }
    }

    public static final List<AttributeProvider> PROVIDERS = new ArrayList<>();

    /**
     * There is no duplicate check, so registering a provider twice makes its attributes appear
     * twice in the concatenated lists.
     */
    public static void register(AttributeProvider provider) {
        PROVIDERS.add(provider);
    }

    public static List<ItemAttribute> getAllAttributes(ItemStack stack, @Nullable Level level) {
        List<ItemAttribute> list = new ArrayList<>();
        for (AttributeProvider provider : PROVIDERS) {
            list.addAll(provider.getAttributes(stack, level));
        }
        return list;
    }

    @Nullable
    public static ItemAttribute getById(String id) {
        for (AttributeProvider provider : PROVIDERS) {
            ItemAttribute attr = provider.fromId(id);
            if (attr != null) return attr;
        }
        return null;
    }

    public static List<ItemAttribute> getAllSelectableAttributes() {
        List<ItemAttribute> list = new ArrayList<>();
        for (AttributeProvider provider : PROVIDERS) {
            list.addAll(provider.getAllSelectableAttributes());
        }
        return list;
    }
}
