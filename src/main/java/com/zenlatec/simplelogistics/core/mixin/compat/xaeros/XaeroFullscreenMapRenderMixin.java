/*
 * Hooks the end of the full-screen map's render, so the mod's radar and surface ore layers are
 * painted over the finished map on every frame.
 */
package com.zenlatec.simplelogistics.core.mixin.compat.xaeros;

import com.zenlatec.simplelogistics.content.compat.xaeros.XaeroRadarMap;
import com.zenlatec.simplelogistics.content.compat.xaeros.XaeroSurfaceOresMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.map.gui.GuiMap;

/**
 * Draws the radar and surface ore layers over the full-screen map, after the map itself, with the
 * tooltips last.
 */
@Mixin(value = GuiMap.class, remap = false)
public abstract class XaeroFullscreenMapRenderMixin {
    /**
     * TAIL runs after the whole render body, which puts the layers on top of the map. Remap is off
     * because GuiMap belongs to the map mod and not to Minecraft.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void simplelogistics$renderLayers(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // The double cast gets past the compiler, which only sees the mixin class; at runtime this
        // is the GuiMap instance, used here as a Screen.
        Screen screen = (Screen) (Object) this;
        XaeroRadarMap.onRender(graphics, screen, mouseX, mouseY, partialTick);
        XaeroSurfaceOresMap.onRender(graphics, screen, mouseX, mouseY, partialTick);
        // Both tooltips come after both layers so that neither layer covers them; only the ore
        // tooltip is passed the screen size.
        XaeroRadarMap.onRenderTooltip(graphics, mouseX, mouseY);
        XaeroSurfaceOresMap.onRenderTooltip(graphics, mouseX, mouseY, screen.width, screen.height);
    }
}
