// Stand-in for Jade's IElementHelper, written from the mod's own calls; not the real code.
package snownee.jade.api.ui;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import snownee.jade.impl.Element;

public interface IElementHelper {
    static IElementHelper get() {
        return Element.HELPER;
    }

    IElement item(ItemStack stack);

    IElement smallItem(ItemStack stack);

    IElement text(Component text);
}
