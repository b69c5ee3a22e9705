package com.zenlatec.simplelogistics.core.client.ui;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

// Overlay global ("flotante") para avisos rápidos que aparecen encima del HUD/UI y
// se desvanecen por sí solos.
@EventBusSubscriber(modid = "simplelogistics", value = Dist.CLIENT)
public class GlobalMessageOverlay {

    // Estado interno del mensaje actual. Son estáticos porque el overlay es global:
    // se dibuja siempre desde los eventos del motor.
    private static Component currentMessage = null;
    private static long messageStartTime = 0;

    // Tiempo con opacidad completa y duración del fade-out posterior.
    private static final long DISPLAY_TIME = 2000;
    private static final long FADE_TIME = 500;

    // Muestra un nuevo mensaje y reinicia su temporizador.
    public static void show(Component message) {
        currentMessage = message;
        // Calling show again replaces the current message and restarts the full 2.5 s cycle.
        messageStartTime = Util.getMillis();
    }

    // Evento principal de dibujo.
    // Se renderiza solo si la ui está cerrada. Si hay screen abierta, el
    // flujo para dibujar lo encapsula "onRenderScreen" para incluso aparecer por encima
    // de las screens.
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == null) {
            renderOverlay(event.getGuiGraphics());
        }
    }

    /**
     * This runs on every screen frame. onRenderGui skips open screens, so the message is drawn
     * only once per frame.
     */
    @SubscribeEvent
    public static void onRenderScreen(ScreenEvent.Render.Post event) {
        // Si "screen != null" el overlay se encarga de dibujar sobre la GUI
        renderOverlay(event.getGuiGraphics());
    }

    // Lógica común de render.
    private static void renderOverlay(GuiGraphics guiGraphics) {
        if (currentMessage == null) return;

        long elapsed = Util.getMillis() - messageStartTime;
        // resetea currentMessage a null una vez finalizada la cantidad de milis del fade out
        if (elapsed > DISPLAY_TIME + FADE_TIME) {
            currentMessage = null;
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int screenWidth = guiGraphics.guiWidth();
        int screenHeight = guiGraphics.guiHeight();

        int y = screenHeight - 68;

        // Fade-out progresivo: mantiene opacidad 1 durante DISPLAY_TIME y luego la reduce.
        float opacity = 1.0f;
        // For example, at elapsed 2250 the opacity is 1 - 250/500 = 0.5, which gives a background
        // alpha of 64.
        if (elapsed > DISPLAY_TIME) opacity = 1.0f - (float)(elapsed - DISPLAY_TIME) / (float)FADE_TIME;

        int bgAlpha = (int)(128 * opacity);
        // Near the end of the fade, the truncated alpha reaches 0 and nothing is drawn.
        if (bgAlpha <= 0) return;

        // Black background with the alpha in the top byte.
        int bgColor = bgAlpha << 24;

        int tw = font.width(currentMessage);
        int padding = 4;
        int bgX1 = (screenWidth - tw) / 2 - padding;
        int bgY1 = y - padding;
        int bgX2 = (screenWidth + tw) / 2 + padding;
        int bgY2 = y + font.lineHeight + padding - 1;

        guiGraphics.pose().pushPose();

        // Z elevado para quedar por encima del resto de la GUI
        guiGraphics.pose().translate(0, 0, 5000);

        guiGraphics.fill(bgX1, bgY1, bgX2, bgY2, bgColor);
        // aplica la opacidad del fade al texto
        guiGraphics.setColor(1f,1f,1f,opacity);
        guiGraphics.drawCenteredString(font, currentMessage, screenWidth / 2, y, 0xFFFFFF);
        // resetea la alpha del color blanco
        guiGraphics.setColor(1f,1f,1f,1f);

        guiGraphics.pose().popPose();
    }
}
