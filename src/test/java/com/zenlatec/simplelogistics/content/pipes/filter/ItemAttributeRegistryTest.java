/*
 * Checks id lookup in ItemAttributeRegistry on an empty provider list. When two providers offer
 * attributes with the same id, getById returns the one registered first. An id that no provider
 * knows gives null. The global PROVIDERS list is emptied before each test and refilled from a
 * snapshot afterwards, so other tests still see the real providers.
 */
package com.zenlatec.simplelogistics.content.pipes.filter;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ItemAttributeRegistryTest {

    /**
     * A minimal attribute that carries only an id. Its other methods return fixed empty values, so
     * only id matching matters.
     */
    private record Attr(String id) implements ItemAttribute {
        public String getAttributeId() { return id; }
        public Component getDisplayName() { return null; }
        public boolean appliesTo(ItemStack itemStack, Level level) { return false; }
        public List<ItemStack> getPreviewItems(Level level) { return List.of(); }
    }

    /**
     * Wraps one attribute in a provider whose fromId answers only that attribute's exact id, and
     * null for any other id.
     */
    private static ItemAttributeRegistry.AttributeProvider provider(ItemAttribute attr) {
        return new ItemAttributeRegistry.AttributeProvider() {
            public List<ItemAttribute> getAttributes(ItemStack stack, Level level) { return List.of(attr); }
            public ItemAttribute fromId(String id) { return attr.getAttributeId().equals(id) ? attr : null; }
        };
    }

    /**
     * This field is initialised when JUnit builds the test instance, which happens before the
     * BeforeEach clear. That timing lets restore put the real providers back.
     */
    private final List<ItemAttributeRegistry.AttributeProvider> registered = List.copyOf(ItemAttributeRegistry.PROVIDERS);

    @BeforeEach
    void clear() {
        ItemAttributeRegistry.PROVIDERS.clear();
    }

    @AfterEach
    void restore() {
        ItemAttributeRegistry.PROVIDERS.clear();
        ItemAttributeRegistry.PROVIDERS.addAll(registered);
    }

    @Test
    void clashingIdResolvesToEarlierProviderAndUnknownIdToNull() {
        Attr first = new Attr("mod:x");
        ItemAttributeRegistry.register(provider(first));
        // This is a second, distinct Attr with the same id. Records with equal ids are equal, so
        // assertSame below is needed to prove the earlier instance wins.
        ItemAttributeRegistry.register(provider(new Attr("mod:x")));
        assertSame(first, ItemAttributeRegistry.getById("mod:x"));
        assertNull(ItemAttributeRegistry.getById("tab:none"));
    }
}
