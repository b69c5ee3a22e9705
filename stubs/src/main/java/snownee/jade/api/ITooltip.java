// Stand-in for Jade's ITooltip, written from the mod's own calls; not the real code.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

import snownee.jade.api.ui.IElement;

// add starts a new line; append adds to the last line.
public interface ITooltip {
    void add(Component text);

    void add(IElement element);

    void append(Component text);

    void append(IElement element);
}
