// Stand-in for Jade's tooltip, written from the mod's own calls; not the real code.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import snownee.jade.api.ITooltip;
import snownee.jade.api.ui.IElement;

// Keeps its lines, each a list of elements.
public class Tooltip implements ITooltip {
    public final List<List<IElement>> lines = new ArrayList<>();

    @Override
    public void add(Component text) {
        add(Element.HELPER.text(text));
    }

    @Override
    public void add(IElement element) {
        lines.add(new ArrayList<>(List.of(element)));
    }

    @Override
    public void append(Component text) {
        append(Element.HELPER.text(text));
    }

    @Override
    public void append(IElement element) {
        if (lines.isEmpty()) add(element);
        else lines.getLast().add(element);
    }
}
