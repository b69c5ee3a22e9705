// Stand-in for Xaero's World Map's GuiMap, written from the mod's own calls; not the real code.
package xaero.map.gui;

import net.minecraft.network.chat.Component;

import xaero.map.MapProcessor;

// The full-screen map. The mod's accessor mixin reads these private fields.
public class GuiMap extends net.minecraft.client.gui.screens.Screen {
    private double cameraX;
    private double cameraZ;
    // Screen pixels per block.
    private double scale = 1.0;
    private final MapProcessor mapProcessor;

    public GuiMap(MapProcessor mapProcessor) {
        super(Component.empty());
        this.mapProcessor = mapProcessor;
        // The map opens centred on the player.
        var player = net.minecraft.client.Minecraft.getInstance().player;
        if (player != null) {
            cameraX = player.getX();
            cameraZ = player.getZ();
        }
    }

    // Draws the map (the stand-in draws nothing of it), then the screen's widgets.
    @Override
    public void render(net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }
}
