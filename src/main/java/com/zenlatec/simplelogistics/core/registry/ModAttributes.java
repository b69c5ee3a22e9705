/*
 * Adds the InGroup, AddedBy, ProcessableIn and Enchantment attribute providers to
 * ItemAttributeRegistry in that fixed order, so the filter code can find them.
 */
package com.zenlatec.simplelogistics.core.registry;

import com.zenlatec.simplelogistics.content.pipes.filter.ItemAttributeRegistry;
import com.zenlatec.simplelogistics.content.pipes.filter.attributes.AddedByAttribute;
import com.zenlatec.simplelogistics.content.pipes.filter.attributes.EnchantmentAttribute;
import com.zenlatec.simplelogistics.content.pipes.filter.attributes.InGroupAttribute;
import com.zenlatec.simplelogistics.content.pipes.filter.attributes.ProcessableInAttribute;

public class ModAttributes {
    /**
     * Nothing here stops a second call, and what repeated registration does depends on
     * ItemAttributeRegistry.
     */
    public static void register() {
        ItemAttributeRegistry.register(new InGroupAttribute.Provider());
        ItemAttributeRegistry.register(new AddedByAttribute.Provider());
        ItemAttributeRegistry.register(new ProcessableInAttribute.Provider());
        ItemAttributeRegistry.register(new EnchantmentAttribute.Provider());
    }
}
