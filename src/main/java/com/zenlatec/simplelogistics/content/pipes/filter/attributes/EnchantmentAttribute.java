/*
 * A single shared attribute with the id "enchanted_book" that matches every enchanted book item,
 * whatever its enchantments. Its preview shows one book for each enchantment in the level's
 * registry, each at that enchantment's maximum level, and caches this list per level. The provider
 * returns the singleton for matching stacks, as the only selectable choice, and for its own id.
 */
package com.zenlatec.simplelogistics.content.pipes.filter.attributes;

import com.zenlatec.simplelogistics.content.pipes.filter.ItemAttribute;
import com.zenlatec.simplelogistics.content.pipes.filter.ItemAttributeRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class EnchantmentAttribute implements ItemAttribute {
    public static final String ID = "enchanted_book";
    public static final EnchantmentAttribute INSTANCE = new EnchantmentAttribute();

    /**
     * Weak keys let an entry be released once its Level is no longer referenced anywhere else.
     * Because the map belongs to the singleton, all callers share it.
     */
    private final Map<Level, List<ItemStack>> cachedPreviewItems = new WeakHashMap<>();

    private EnchantmentAttribute() {}

    @Override
    public String getAttributeId() { return ID; }

    @Override
    public Component getDisplayName() {
        return Component.translatable("simplelogistics.attribute.enchanted_book");
    }

    @Override
    public boolean appliesTo(ItemStack stack, @Nullable Level level) {
        return stack.getItem() instanceof EnchantedBookItem;
    }

    @Override
    public List<ItemStack> getPreviewItems(@Nullable Level level) {
        // A null level has no registry access, so no previews are built, and the empty result is
        // not cached.
        if (level == null) return List.of();
        if (cachedPreviewItems.containsKey(level)) {
            return cachedPreviewItems.get(level);
        }

        List<ItemStack> allEnchantedBooks = new ArrayList<>();
        // registryOrThrow throws if the level's registry access has no enchantment registry.
        Registry<Enchantment> enchantmentRegistry = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);

        // Loop through every enchantment and create a book storing its max level
        for (Holder<Enchantment> enchantmentHolder : enchantmentRegistry.asHolderIdMap()) {
            ItemStack book = EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantmentHolder, enchantmentHolder.value().getMaxLevel()));
            allEnchantedBooks.add(book);
        }

        cachedPreviewItems.put(level, allEnchantedBooks);
        return allEnchantedBooks;
    }

    public static class Provider implements ItemAttributeRegistry.AttributeProvider {
        @Override
        public List<ItemAttribute> getAttributes(ItemStack stack, @Nullable Level level) {
            // Returns a one-element list only for enchanted books; every other stack gets an empty
            // list.
            if (INSTANCE.appliesTo(stack, level)) return List.of(INSTANCE);
            return List.of();
        }

        @Override
        public List<ItemAttribute> getAllSelectableAttributes() {
            return List.of(INSTANCE);
        }

        @Override
        public ItemAttribute fromId(String id) {
            if (ID.equals(id)) return INSTANCE;
            return null;
        }
    }
}
