package com.zenlatec.simplelogistics.client.overlay;

import com.zenlatec.simplelogistics.client.gui.widget.ButtonColor;
import com.zenlatec.simplelogistics.client.gui.widget.ButtonIcon;
import com.zenlatec.simplelogistics.client.gui.widget.ButtonWidget;
import com.zenlatec.simplelogistics.pipenetwork.PipeFilter;
import com.zenlatec.simplelogistics.util.SearchUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Modal item picker drawn over a container screen. While visible it takes every click and key
 * press; choosing an item passes it to the callback and hides the picker.
 */
public class ItemSelectionOverlay {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/item_selection_menu.png");

    private static final ResourceLocation SCROLLER_SPRITE = ResourceLocation.withDefaultNamespace("container/creative_inventory/scroller");

    // Dimensioni GUI
    private static final int GUI_WIDTH = 142;
    private static final int GUI_HEIGHT = 120;

    // Shift Z 
    private static final float Z_OFFSET = 500f;


    // Elementi search box
    private static final int SEARCH_X = 10;
    private static final int SEARCH_Y = 10;
    private static final int SEARCH_WIDTH = 108;
    private static final int SEARCH_HEIGHT = 16;
    private static final int SEARCH_MAX_LENGTH = 50;

    private static final int CLOSE_BTN_X = 119;
    private static final int CLOSE_BTN_Y = 4;
    private static final int CLOSE_BTN_WIDTH  = 14;
    private static final int CLOSE_BTN_HEIGHT = 14;

    // Scrollbar
    private static final int SCROLL_X = 120;
    private static final int SCROLL_Y = 22;
    private static final int SCROLL_WIDTH = 12;
    private static final int SCROLL_HEIGHT = 15;
    private static final int SCROLL_TRACK_HEIGHT = 88;
    /**
     * Distance the thumb can travel along the track, so scrollOffs 1.0 puts the thumb's top 73 px
     * below the track top.
     */
    private static final float SCROLL_RANGE = SCROLL_TRACK_HEIGHT - SCROLL_HEIGHT; // 73
    /**
     * Drag math subtracts this so the cursor holds the thumb by its middle rather than its top
     * edge.
     */
    private static final float SCROLL_CLICK_OFFSET = SCROLL_HEIGHT / 2f; // 7.5
    

    // Griglia
    private static final int GRID_X = 8;
    private static final int GRID_Y = 22;
    private static final int SLOT_SIZE = 18; 
    private static final int ITEM_SIZE = 16; 
    private static final int COLUMNS = 6;
    private static final int VISIBLE_ROWS = 5;
    private static final int TOTAL_SLOTS = COLUMNS * VISIBLE_ROWS; // 30

    // Colori
    private static final int COLOR_OVERLAY_BG = 0x80000000;
    private static final int COLOR_SLOT_HOVER = 0x80FFFFFF; 
    
    private final AbstractContainerScreen<?> parent;
    private final EditBox searchBox;

    private final List<ItemStack> allItems;
    private List<ItemStack> filteredItems;
    
    private final ButtonWidget btnClose;
    
    private boolean visible = false;
    private float scrollOffs = 0.0f; // 0.0 = in alto, 1.0 = in basso
    private boolean scrolling = false;
    private int x, y;
    
    private final Consumer<ItemStack> onItemSelected;
    private final Predicate<ItemStack> itemFilter;

    /**
     * Costruttore dell'overlay per la selezione degli item.
     *
     * @param parent ContainerScreen genitore
     * @param font font usato per la search box
     * @param onItemSelected callback chiamato quando viene selezionato un item
     * @param itemFilter predicate per filtrare gli item mostrati
     */
    public ItemSelectionOverlay(AbstractContainerScreen<?> parent, Font font,
                                Consumer<ItemStack> onItemSelected,
                                Predicate<ItemStack> itemFilter) {
        this.parent = parent;
        this.onItemSelected = onItemSelected;
        this.itemFilter = itemFilter;
        
        this.allItems = new ArrayList<>();
        this.filteredItems = new ArrayList<>();
        
        this.searchBox = new EditBox(font, 0, 0, SEARCH_WIDTH, SEARCH_HEIGHT, Component.empty());
        this.searchBox.setBordered(false);
        this.searchBox.setMaxLength(SEARCH_MAX_LENGTH);
        // Scroll goes back to the top before refiltering, so a shorter result list cannot leave
        // the view past its last row.
        this.searchBox.setResponder(s -> {
            this.scrollOffs = 0;
            updateFilter();
        });
        
        // Must come after searchBox is created, because refreshItems ends in updateFilter, which
        // reads the search text.
        refreshItems();

        this.btnClose = new ButtonWidget(
                0, 0, CLOSE_BTN_WIDTH, CLOSE_BTN_HEIGHT,
                ButtonColor.RED,
                ButtonIcon.CROSS,
                -1,
                Component.empty(),
                btn -> setVisible(false)
        );
    }

    /**
     * Aggiorna la lista degli item disponibili filtrando per creative mode tabs
     * e duplicati (item + DataComponentPatch).
     * Espone gli item con variants pattern come wildcard stack.
     */
    public void refreshItems() {
        allItems.clear();
        Set<ItemKey> seen = new HashSet<>();
        // Without a loaded level the list stays empty and the grid shows nothing.
        if (parent.getMinecraft().level != null) {
            // Tutti gli item dei tab creativi
            for (ItemStack stack : PipeFilter.getAllCreativeItems(parent.getMinecraft().level)) {
                if (!stack.isEmpty() && itemFilter.test(stack)) {
                    ItemKey key = new ItemKey(stack.getItem(), stack.getComponentsPatch());
                    // Duplicates are judged by item plus component patch, and the first occurrence
                    // in tab order is kept.
                    if (seen.add(key)) allItems.add(stack);
                }
            }
            // Item con variants pattern come wildcard stack, rispettando il filtro
            for (Item item : PipeFilter.getItemsWithVariants()) {
                ItemStack baseStack = new ItemStack(item);
                ItemKey baseKey = new ItemKey(item, baseStack.getComponentsPatch());
                // The key is marked as seen before the filter runs, and a variant item already
                // listed from the tabs with the same patch is not added again.
                if (seen.add(baseKey) && itemFilter.test(baseStack)) allItems.add(baseStack);
            }
        }
        updateFilter();
    }

    private void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F
                )
        );
    }

    /**
     * Lower score means a better match; Integer.MAX_VALUE marks no match.
     */
    private record RatedItem(ItemStack stack, int score) {}

    /**
     * Filtra la lista degli item in base al testo di ricerca, ordinata per rilevanza.
     * Supporta la ricerca per nome (default) e per mod (se la query inizia con @).
     */
    private void updateFilter() {
        String filter = searchBox.getValue().toLowerCase(Locale.ROOT).trim();
        // An empty query skips scoring and keeps the original tab order.
        if (filter.isEmpty()) {
            filteredItems = new ArrayList<>(allItems);
            return;
        }

        boolean isModSearch = filter.startsWith("@");
        // A lone "@" leaves an empty query, and the mod namespace is scored against it.
        String query = isModSearch ? filter.substring(1) : filter;

        String wildcardKeyword = Component.translatable("gui.simplelogistics.filter.wildcard_title")
                .getString().toLowerCase(Locale.ROOT);

        filteredItems = allItems.stream()
                .map(stack -> {
                    boolean isWc = PipeFilter.isWildcard(stack);
                    String target;
                    if (isModSearch) {
                        target = BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().toLowerCase(Locale.ROOT);
                    } else {
                        target = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
                        // Appending the wildcard title lets a search for that word find every
                        // wildcard stack.
                        if (isWc) target = target + " " + wildcardKeyword;
                    }
                    int score = SearchUtils.calculateMatchScore(target, query);
                    // Only matched wildcards are lifted, so the MAX_VALUE no-match marker is never
                    // altered. For example, a score of 5 becomes -9995, which sorts ahead of
                    // ordinary items.
                    if (isWc && score < Integer.MAX_VALUE) {
                        score -= 10000;
                    }
                    return new RatedItem(stack, score);
                })
                .filter(ri -> ri.score < Integer.MAX_VALUE)
                .sorted(Comparator.comparingInt(ri -> ri.score))
                .map(RatedItem::stack)
                .toList();
    }

    /**
     * Renderizza l'overlay con sfondo semitrasparente, search box, griglia item con scroll.
     * Viene renderizzato con una translazione Z effettiva per stare sopra ad altre GUI.
     *
     * @param gui GuiGraphics
     * @param mouseX posizione X del mouse
     * @param mouseY posizione Y del mouse
     * @param partialTick tick parziale per interpolazione
     */
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;

        // Centra l'overlay nello schermo
        this.x = (parent.width - GUI_WIDTH) / 2;
        this.y = (parent.height - GUI_HEIGHT) / 2;

        gui.pose().pushPose();
        // Everything below, tooltips included, is lifted by this Z offset so it draws over the
        // parent's items and slots.
        gui.pose().translate(0, 0, Z_OFFSET);

        // The dim layer covers the whole parent screen, not just the panel.
        gui.fill(0, 0, parent.width, parent.height, COLOR_OVERLAY_BG);
        gui.blit(TEXTURE, x, y, 0, 0, 142, 120);
        
        searchBox.setX(x + SEARCH_X);
        searchBox.setY(y + SEARCH_Y);
        searchBox.render(gui, mouseX, mouseY, partialTick);

        btnClose.setX(x + CLOSE_BTN_X);
        btnClose.setY(y + CLOSE_BTN_Y);
        btnClose.render(gui, mouseX, mouseY, partialTick);

        // For example, scrollOffs 0.5 gives a thumb 36 px down the track after the cast truncates
        // 36.5.
        int thumbY = (int) (scrollOffs * SCROLL_RANGE);
        gui.blitSprite(SCROLLER_SPRITE, x + SCROLL_X, y + SCROLL_Y + thumbY, SCROLL_WIDTH, SCROLL_HEIGHT);
        
        renderItems(gui, mouseX, mouseY);
        
        gui.pose().popPose();
    }

    /**
     * Renderizza la griglia degli item con scorrimento verticale.
     * Mostra solo gli item visibili basandosi sull'offset di scroll corrente.
     * Gli stack wildcard hanno un tooltip dedicato.
     *
     * @param gui GuiGraphics comando
     * @param mouseX posizione X del mouse
     * @param mouseY posizione Y del mouse
     */
    private void renderItems(GuiGraphics gui, int mouseX, int mouseY) {
        int totalRows = (int) Math.ceil(filteredItems.size() / (double) COLUMNS);
        // Only rows hidden below the view can be scrolled. With 50 items there are 9 rows, 4 of
        // them hidden, and scrollOffs 0.5 starts at row 2, index 12. Truncation means the last row
        // appears only at 1.0.
        int startIndex = (int) (scrollOffs * Math.max(0, totalRows - VISIBLE_ROWS)) * COLUMNS;

        for (int i = 0; i < TOTAL_SLOTS; i++) {
            int idx = startIndex + i;
            // The final page may be partly filled, so the loop stops at the end of the list.
            if (idx >= filteredItems.size()) break;

            int slotX = x + GRID_X + (i % COLUMNS) * SLOT_SIZE;
            int slotY = y + GRID_Y + (i / COLUMNS) * SLOT_SIZE;

            ItemStack stack = filteredItems.get(idx);
            
            gui.renderItem(stack, slotX, slotY);

            // The hover check uses the 16 px item area, while a click anywhere in the 18 px slot
            // selects.
            if (mouseX >= slotX && mouseX < slotX + ITEM_SIZE && mouseY >= slotY && mouseY < slotY + ITEM_SIZE) {
                gui.fill(RenderType.guiOverlay(), slotX, slotY, slotX + ITEM_SIZE, slotY + ITEM_SIZE, COLOR_SLOT_HOVER);

                List<Component> tooltip = new ArrayList<>(Screen.getTooltipFromItem(Minecraft.getInstance(), stack));
                // Aggiungi indicazione wildcard se lo stack è un wildcard
                if (PipeFilter.isWildcard(stack)) {
                    Component titleComponent = Component
                            .translatable("gui.simplelogistics.filter.wildcard_title")
                            .withStyle(ChatFormatting.GOLD);
                    if (!tooltip.isEmpty()) {
                        // The title goes right after the item name line. It is appended only when
                        // the tooltip is empty.
                        tooltip.add(1, titleComponent);
                    } else {
                        tooltip.add(titleComponent);
                    }
                    tooltip.add(Component.translatable("gui.simplelogistics.filter.wildcard_desc").withStyle(ChatFormatting.YELLOW, ChatFormatting.ITALIC));
                }

                gui.renderComponentTooltip(Minecraft.getInstance().font, tooltip, mouseX, mouseY);
            }
        }
    }

    /**
     * Gestisce il click del mouse: chiusura, ricerca, scroll e selezione item.
     *
     * @param mouseX posizione X del click
     * @param mouseY posizione Y del click
     * @param button bottone del mouse (0 = sinistro)
     * @return true se il click è stato gestito dall'overlay
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible) return false;

        // Order sets priority: close button, then search box, then scrollbar, then grid.
        if (btnClose.mouseClicked(mouseX, mouseY, button)) return true;
            
        if (searchBox.mouseClicked(mouseX, mouseY, button)) return true;
        
        if (button == 0 && 
            mouseX >= x + SCROLL_X && mouseX <= x + SCROLL_X + SCROLL_WIDTH && 
            mouseY >= y + SCROLL_Y && mouseY <= y + SCROLL_Y + SCROLL_TRACK_HEIGHT) {
            // Pressing the track only starts a drag; the thumb moves on the first mouseDragged.
            scrolling = true;
            return true;
        }
        
        int totalRows = (int) Math.ceil(filteredItems.size() / (double) COLUMNS);
        int startIndex = (int) (scrollOffs * Math.max(0, totalRows - VISIBLE_ROWS)) * COLUMNS;

        for (int i = 0; i < TOTAL_SLOTS; i++) {
            int slotX = x + GRID_X + (i % COLUMNS) * SLOT_SIZE;
            int slotY = y + GRID_Y + (i / COLUMNS) * SLOT_SIZE;

            if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                int idx = startIndex + i;
                // Clicks on empty slots of a partial page fall through and are still consumed.
                if (idx < filteredItems.size()) {
                    playClickSound();
                    onItemSelected.accept(filteredItems.get(idx));
                    setVisible(false);
                    return true;
                }
            }
        }

        // While open, the parent screen never receives clicks.
        return true; // Consuma i click anche fuori dagli elementi dell'overlay
    }

    /**
     * Gestisce la pressione dei tasti.
     * I tasti vengono prima inoltrati alla search box; ESC chiude l'overlay.
     *
     * @param keyCode codice del tasto
     * @param scanCode scan code
     * @param modifiers modificatori (shift, ctrl, alt)
     * @return true se l'evento è stato consumato
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible) return false;

        // The search box sees keys first, so it can take typed keys before ESC is checked.
        if (searchBox.keyPressed(keyCode, scanCode, modifiers)) return true;
        
        // 256 is GLFW's Escape key code.
        if (keyCode == 256) { 
            setVisible(false);
        }
        
        // Every key is consumed, so parent key bindings do not fire while the overlay is open.
        return true;
    }

    /**
     * Gestisce la digitazione di caratteri per la search box.
     *
     * @param codePoint carattere digitato
     * @param modifiers modificatori tastiera
     * @return true se il carattere è stato consumato dalla search box
     */
    public boolean charTyped(char codePoint, int modifiers) {
        return visible && searchBox.charTyped(codePoint, modifiers);
    }

    /**
     * Rilascio del bottone del mouse: termina lo scroll drag.
     *
     * @param mouseX posizione X
     * @param mouseY posizione Y
     * @param button bottone rilasciato
     * @return true se l'overlay è visibile
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Dragging is cleared even when hidden, so a release after closing cannot leave a stale
        // drag.
        scrolling = false;
        return visible;
    }

    /**
     * Trascinamento del mouse: scrolling della griglia item con la scrollbar.
     *
     * @param mouseX posizione X corrente
     * @param mouseY posizione Y corrente
     * @param button bottone premuto
     * @param dragX delta X del trascinamento
     * @param dragY delta Y del trascinamento
     * @return true se lo scroll è avvenuto
     */
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (visible && scrolling) {
            int top = y + SCROLL_Y;

            // The top of the track plus 7.5 maps to 0, and plus 80.5 maps to 1. Values outside
            // that range are clamped.
            scrollOffs = Math.clamp(((float)mouseY - top - SCROLL_CLICK_OFFSET) / SCROLL_RANGE, 0f, 1f);

            return true;
        }
        return false;
    }

    /**
     * Scroll del mouse (rotella): incrementa/decrementa l'offset della scrollbar.
     *
     * @param mouseX posizione X
     * @param mouseY posizione Y
     * @param scrollX delta scroll orizzontale
     * @param scrollY delta scroll verticale
     * @return true se l'overlay è visibile
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible) return false;

        int totalRows = (int) Math.ceil(filteredItems.size() / (double) COLUMNS);
        // One wheel notch moves one row. With 9 rows that is 1/4 = 0.25 per notch. The max(1)
        // guards the division when everything fits.
        float step = 1f / Math.max(1, totalRows - VISIBLE_ROWS);
        // Positive scrollY, wheel up, moves toward the top.
        scrollOffs = Math.clamp(scrollOffs - ((float) scrollY * step), 0f, 1f);

        return true;
    }

    /**
     * Imposta la visibilità dell'overlay.
     * Quando diventa invisibile, resetta la search box e lo scroll.
     * Quando diventa visibile, attiva il focus sulla search box.
     *
     * @param visible true per mostrare, false per nascondere
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        // Focus follows visibility, so typing goes to the search box as soon as the overlay opens.
        this.searchBox.setFocused(visible);
        
        if (!visible) {
            // Each opening starts with an empty query at the top of the list.
            this.searchBox.setValue("");
            this.scrollOffs = 0.0f;
        }
    }

    /**
     * Restituisce true se l'overlay è attualmente visibile.
     *
     * @return visibilità overlay
     */
    public boolean isVisible() {
        return visible;
    }

}
