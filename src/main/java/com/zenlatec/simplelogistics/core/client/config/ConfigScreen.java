package com.zenlatec.simplelogistics.core.client.config;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Notre écran de configuration personnalisé. Hérite directement de Screen.
 * Il est entièrement générique : il affiche les valeurs par catégorie et sauvegarde la config à la fermeture.
 */
public class ConfigScreen extends Screen {

    private final Screen parent;
    private ConfigList configList;
    /**
     * Kept across init calls so that rebuilding the list, for example on a resize, keeps the
     * scroll position.
     */
    private double savedScrollAmount = 0;    private final Map<String, List<ModConfigSpec.ConfigValue<?>>> categoryConfigs;
    private final ModConfigSpec spec;        public ConfigScreen(Screen parent, Component title, Map<String, List<ModConfigSpec.ConfigValue<?>>> categoryConfigs, ModConfigSpec spec) {
        super(title);
        this.parent = parent;
        this.categoryConfigs = categoryConfigs;
        this.spec = spec;
    }

    @Override
    protected void init() {
        // On a resize, init runs again and replaces the list, so the old list's offset has to be
        // read first.
        if (this.configList != null) {
            this.savedScrollAmount = this.configList.getScrollAmount();
        }
        // On définit les marges et on calcule la hauteur dynamiquement
        int listTop = 32;
        // For example, with height 240 the list covers 32 to 200 and the Done button 210 to 230,
        // leaving a 10 px gap above and below the button.
        int listBottom = this.height - 40; // 10 pixels de marge au-dessus du bouton
        int listHeight = listBottom - listTop;

        this.configList = new ConfigList(this, this.minecraft, this.width, listHeight, listTop, listBottom, 25);
        this.configList.setX(0);
        this.addRenderableWidget(this.configList);

        addConfigsToList();

        // Restored after the entries are added, so the offset is limited by the full content
        // height.
        this.configList.setScrollAmount(this.savedScrollAmount);

        // --- GESTION DYNAMIQUE DU BOUTON DE SORTIE ---
        // On le place fixement tout en bas avec une marge de 10px.
        int btnWidth = 200;
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, btn -> onClose())
                .bounds((this.width - btnWidth) / 2, this.height - 30, btnWidth, 20)
                .build());
    }


    private void addConfigsToList() {
        // Categories and their rows appear in the map's iteration order.
        this.categoryConfigs.forEach((categoryName, configListValues) -> {

            this.configList.addCategory(categoryName);

            for (ModConfigSpec.ConfigValue<?> config : configListValues) {
                this.configList.addConfig(config);
            }
        });
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Drawn after the widgets at y 15, above the list's top edge at 32.
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 15, -1);
    }

    @Override
    public void onClose() {
        // Values are already set as the user edits. Saving here writes them out, and both Done and
        // Escape end up here.
        spec.save();
        this.minecraft.setScreen(parent);
    }
}
