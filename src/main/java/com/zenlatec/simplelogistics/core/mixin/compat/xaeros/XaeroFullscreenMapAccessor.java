/*
 * Exposes the camera X and Z, the zoom scale and the MapProcessor of Xaero's fullscreen GuiMap
 * screen as getters. Code outside that screen can then work out which world area the open map
 * shows.
 */
package com.zenlatec.simplelogistics.core.mixin.compat.xaeros;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import xaero.map.MapProcessor;
import xaero.map.gui.GuiMap;

@Mixin(value = GuiMap.class, remap = false)
public interface XaeroFullscreenMapAccessor {
    @Accessor("cameraX")
    double simplelogistics$getCameraX();

    @Accessor("cameraZ")
    double simplelogistics$getCameraZ();

    @Accessor("scale")
    double simplelogistics$getScale();

    @Accessor("mapProcessor")
    MapProcessor simplelogistics$getMapProcessor();
}
