// Stand-in for NeoForge's RegisterGuiLayersEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// The layers in drawing order. A layer placed above one that is not in the list goes last.
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Layer> layers = new ArrayList<>();

    public RegisterGuiLayersEvent() {
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        int index = layers.size();
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(other)) {
                index = i + 1;
            }
        }
        layers.add(index, new Layer(id, layer));
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public record Layer(ResourceLocation id, LayeredDraw.Layer layer) {
    }
}
