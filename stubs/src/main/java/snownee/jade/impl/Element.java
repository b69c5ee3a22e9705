// Stand-in for Jade's tooltip elements, written from the mod's own calls; not the real code.
package snownee.jade.impl;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import snownee.jade.api.ui.IElement;
import snownee.jade.api.ui.IElementHelper;

// An element shows an item (small or not) or a text; the other part is null.
public record Element(ItemStack stack, boolean small, Component text) implements IElement {
    public static final IElementHelper HELPER = new IElementHelper() {
        @Override
        public IElement item(ItemStack stack) {
            return new Element(stack, false, null);
        }

        @Override
        public IElement smallItem(ItemStack stack) {
            return new Element(stack, true, null);
        }

        @Override
        public IElement text(Component text) {
            return new Element(null, false, text);
        }
    };
}
