/*
 * Draws a recipe panel to the left of the player's inventory screen and lets the player queue or
 * cancel hand crafts from it. `init` builds the search box, close button and the list of
 * handcraftable recipes. `updatePosition` then places them next to the parent screen. Each
 * `render` first recomputes how many of each recipe the player can make, but only when an
 * inventory hash has changed. It then draws the recipe grid, a three-block tooltip for the hovered
 * recipe and the row of queued tasks. The craft checks work on simulated inventories, which are
 * maps from item to count that are spent as ingredients are claimed; `recipesInProgress` stops the
 * recursive checks from looping through recipes that need each other. Clicks on the grid send a
 * craft request payload to the server, and clicks on a queued task send a cancel payload.
 */
package com.zenlatec.simplelogistics.content.playercrafting.client;

import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipe;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipeCache;
import com.zenlatec.simplelogistics.content.playercrafting.CancelPlayerCraftPayload;
import com.zenlatec.simplelogistics.content.playercrafting.CraftingTask;
import com.zenlatec.simplelogistics.content.playercrafting.RequestPlayerCraftPayload;
import com.zenlatec.simplelogistics.core.client.ClientEvents;
import com.zenlatec.simplelogistics.core.client.widget.ButtonColor;
import com.zenlatec.simplelogistics.core.client.widget.ButtonIcon;
import com.zenlatec.simplelogistics.core.client.widget.ButtonWidget;
import com.zenlatec.simplelogistics.core.registry.ModCreativeModeTabs;
import com.zenlatec.simplelogistics.core.util.SearchUtils;
import com.zenlatec.simplelogistics.core.util.UIUtils;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The parent screen forwards input through this listener. The focus methods are stubs, so keyboard
 * routing depends on `keyPressed` and `charTyped` checking the search box's own focus.
 */
public class PlayerCraftingOverlay implements GuiEventListener {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/crafting/crafting_list.png");
    private static final ResourceLocation SCROLLER_SPRITE = ResourceLocation.withDefaultNamespace("container/creative_inventory/scroller");
    private static final ResourceLocation TOOLTIP_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/crafting/recipe_tooltip.png");
    
    // Layout constants matching the spritesheet
    private static final int GUI_WIDTH = 164;
    /**
     * `GUI_HEIGHT` is also the height of the click and scroll area; the queue row starts 5 px
     * below it.
     */
    private static final int GUI_HEIGHT = 141;
    
    /**
     * Offsets from the panel's top-left corner. `updatePosition` adds a further 2 px across and 5
     * px down so the borderless text sits inside the drawn field.
     */
    private static final int SEARCH_X = 10;
    private static final int SEARCH_Y = 5;
    private static final int SEARCH_WIDTH = 126;
    private static final int SEARCH_HEIGHT = 16;
    
    /**
     * The close button's area inside the panel, in panel-relative pixels.
     */
    private static final int CLOSE_BTN_X = 140;
    private static final int CLOSE_BTN_Y = 5;
    private static final int CLOSE_BTN_WIDTH = 14;
    private static final int CLOSE_BTN_HEIGHT = 14;
    
    /**
     * `SCROLL_HEIGHT` is the height of the thumb sprite, while `SCROLL_TRACK_HEIGHT` is the full
     * track it moves along.
     */
    private static final int SCROLL_X = 141;
    private static final int SCROLL_Y = 25;
    private static final int SCROLL_WIDTH = 12;
    private static final int SCROLL_HEIGHT = 15;
    private static final int SCROLL_TRACK_HEIGHT = 106;
    /**
     * Thumb travel is 106 - 15 = 91 px, so a `scrollOffs` of 0 puts the thumb at the top of the
     * track and 1 puts it 91 px lower.
     */
    private static final float SCROLL_RANGE = (float)(SCROLL_TRACK_HEIGHT - SCROLL_HEIGHT);

    /**
     * Each grid cell is 18 px wide. The 16 px item icon, the grey-out fill and the hover fill are
     * all drawn 1 px in from the cell corner.
     */
    private static final int GRID_X = 10;
    private static final int GRID_Y = 24;
    private static final int SLOT_SIZE = 18;
    private static final int ITEM_SIZE = 16;
    
    /**
     * 7 columns by 6 rows gives 42 visible cells; the grid scrolls one whole row (7 recipes) at a
     * time.
     */
    private static final int COLUMNS = 7;
    private static final int VISIBLE_ROWS = 6;
    private static final int TOTAL_SLOTS = COLUMNS * VISIBLE_ROWS; // 42

    /**
     * Set in `init`. It is used to re-layout the parent, to close it from the hotkey, and to fit
     * the tooltip inside its width and height.
     */
    private InventoryScreen parent;
    private boolean visible = false;
    
    /**
     * Top-left corner of the panel in screen coordinates, set only by `updatePosition`.
     */
    private int x;
    private int y;
    
    private EditBox searchBox;
    private ButtonWidget btnClose;
    
    /**
     * `scrollOffs` is the fraction (0 to 1) of the rows that lie beyond the visible six.
     * `scrolling` stays true from a press on the track until any mouse release.
     */
    private float scrollOffs = 0.0F;
    private boolean scrolling = false;
    
    /**
     * `allRecipes` keeps the handcraftable recipes in cache order. `fastRecipeMap` maps an output
     * item to its recipe; when two recipes make the same item, the one added last wins.
     */
    private final List<AutocrafterRecipe> allRecipes = new ArrayList<>();
    private final Map<Item, AutocrafterRecipe> fastRecipeMap = new IdentityHashMap<>();
    /**
     * Replaced as a whole by `updateFilter` with the unmodifiable list that `Stream.toList`
     * returns.
     */
    private List<AutocrafterRecipe> filteredRecipes = new ArrayList<>();
    /**
     * Static, so it is built once for all panels; nothing here resets it afterwards.
     */
    private static Object2IntMap<Item> creativeTabOrderCache = null;

    /**
     * On first use, records each item's position in the mod's creative tab. `putIfAbsent` keeps an
     * item's first position, but the index advances for every stack, so display items [A, B, A, C]
     * give A=0, B=1, C=3. Items that are not in the tab get `Integer.MAX_VALUE` and sort last.
     */
    private static int getTabOrder(Item item) {
        if (creativeTabOrderCache == null) {
            creativeTabOrderCache = new Object2IntOpenHashMap<>();
            int index = 0;
            Collection<ItemStack> displayItems = ModCreativeModeTabs.SL_TAB.get().getDisplayItems();
            for (ItemStack stack : displayItems) {
                creativeTabOrderCache.putIfAbsent(stack.getItem(), index++);
            }
        }
        return creativeTabOrderCache.getOrDefault(item, Integer.MAX_VALUE);
    }

    /**
     * Must run before `updatePosition` or `render`, because both use the widgets built here.
     * `refreshRecipes` has to come after the search box exists, since `updateFilter` reads its
     * value. Setting the hash to -1 forces the craftable counts to be rebuilt on the next render.
     */
    public void init(InventoryScreen parent) {
        this.parent = parent;
        Font font = Minecraft.getInstance().font;
        
        // Created at 0,0 and given its real position by `updatePosition`.
        searchBox = new EditBox(font, 0, 0, SEARCH_WIDTH, SEARCH_HEIGHT, Component.empty());
        searchBox.setBordered(false);
        searchBox.setMaxLength(50);
        // Every text change jumps back to the top of the list, because the old scroll fraction may
        // point past the end of a shorter result list.
        searchBox.setResponder(s -> { 
            scrollOffs = 0.0F;
            updateFilter();
        });
        
        // The close button shares the toggle path, so closing also clears the search and re-lays
        // out the parent.
        btnClose = new ButtonWidget(0, 0, CLOSE_BTN_WIDTH, CLOSE_BTN_HEIGHT, ButtonColor.RED, ButtonIcon.CROSS, Component.empty(), btn -> toggleVisibility());
        
        refreshRecipes();
        playerInventoryHash = -1;
    }

    /**
     * Puts the panel's right edge against the parent's left edge. For example, `parentX` = 200
     * gives `x` = 36, and the search box sits at x 48, y `parentY` + 10.
     */
    public void updatePosition(int parentX, int parentY) {
        this.x = parentX - GUI_WIDTH;
        this.y = parentY;
        
        searchBox.setX(this.x + SEARCH_X + 2);
        searchBox.setY(this.y + SEARCH_Y + 5);
        
        btnClose.setX(this.x + CLOSE_BTN_X);
        btnClose.setY(this.y + CLOSE_BTN_Y);
    }

    /**
     * Hiding drops focus and clears the query so the panel reopens unfiltered. Showing forces a
     * recount in case the inventory changed while it was hidden. In both cases the parent screen
     * is asked to re-lay out.
     */
    public void toggleVisibility() {
        this.visible = !this.visible;
        if (!this.visible) {
            searchBox.setFocused(false);
            searchBox.setValue("");
        } else {
            playerInventoryHash = -1;
        }
        if (parent != null) {
            PlayerCraftingState.updateInventoryLayout(parent);
        }
    }

    public boolean isVisible() {
        return visible;
    }
    
    /**
     * Unlike `toggleVisibility`, this neither drops focus nor re-lays out the parent. The null
     * check lets it run before `init` has built the search box.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible && searchBox != null) {
            searchBox.setValue("");
        } else if (visible) {
            playerInventoryHash = -1;
        }
    }

    /**
     * The raw-material cache is cleared because its sub-recipe expansion depends on `allRecipes`.
     * Only recipes marked handcraftable enter the panel or the sub-recipe lookups.
     */
    private void refreshRecipes() {
        allRecipes.clear();
        fastRecipeMap.clear();
        rawRequirementsCache.clear();
        for (AutocrafterRecipe recipe : AutocrafterRecipeCache.getAllRecipes()) {
            if (recipe.isHandcraftable()) {
                allRecipes.add(recipe);
                fastRecipeMap.put(recipe.getResult().getItem(), recipe);
            }
        }
        updateFilter();
    }

    /**
     * An empty query lists every recipe in creative-tab order. Otherwise each recipe's lowercased
     * display name is scored against the query, a score of `Integer.MAX_VALUE` drops the recipe,
     * lower scores come first, and ties fall back to tab order.
     */
    private void updateFilter() {
        String query = searchBox.getValue().toLowerCase(Locale.ROOT).trim();
        if (query.isEmpty()) {
            filteredRecipes = allRecipes.stream()
                .sorted(Comparator.comparingInt(r -> getTabOrder(r.getResult().getItem())))
                .toList();
            return;
        }
        
        filteredRecipes = allRecipes.stream()
                .map(recipe -> {
                    String target = recipe.getResult().getHoverName().getString().toLowerCase(Locale.ROOT);
                    int score = SearchUtils.calculateMatchScore(target, query);
                    return new RatedRecipe(recipe, score);
                })
                .filter(rr -> rr.score < Integer.MAX_VALUE)
                .sorted(Comparator.comparingInt(RatedRecipe::score).thenComparingInt(rr -> getTabOrder(rr.recipe.getResult().getItem())))
                .map(RatedRecipe::recipe)
                .toList();
    }

    /**
     * The craftable cache is refreshed before drawing so the counts and the grey-outs match the
     * inventory for this frame. Everything is pushed to z 100 so it draws over the parent's slots
     * and items.
     */
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        
        updateCraftableCache();
        
        gui.pose().pushPose();
        // Lift the overlay above the parent screen contents
        gui.pose().translate(0.0F, 0.0F, 100.0F);
        
        gui.blit(TEXTURE, x, y, 0, 0, GUI_WIDTH, GUI_HEIGHT);
        
        searchBox.render(gui, mouseX, mouseY, partialTick);
        btnClose.render(gui, mouseX, mouseY, partialTick);
        
        // Converts the scroll fraction to pixels; for example, 0.5 × 91 = 45 px down the track.
        int thumbY = (int)(scrollOffs * SCROLL_RANGE);
        gui.blitSprite(SCROLLER_SPRITE, x + SCROLL_X, y + SCROLL_Y + thumbY, SCROLL_WIDTH, SCROLL_HEIGHT);
        
        renderRecipes(gui, mouseX, mouseY);
        
        renderQueue(gui);
        
        gui.pose().popPose();
    }
    
    /**
     * Lays out the queue under the panel in rows of 8 with a 20 px pitch (18 px slot plus 2 px
     * gap). Task 9 lands at row 1, column 1, so at (x + 20, y + 166). `mouseClicked` and
     * `getBounds` repeat this geometry, so all three must stay in step.
     */
    private void renderQueue(GuiGraphics gui) {
        var queue = PlayerCraftingHUDOverlay.getCurrentQueue();
        if (queue.isEmpty()) return;

        Font font = Minecraft.getInstance().font;
        
        int startX = x;
        int startY = y + GUI_HEIGHT + 5;
        int slotSize = 18;
        int spacing = 2;
        int maxCols = 8;
        
        ResourceLocation slotTexture = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/crafting/item_slot.png");

        for (int i = 0; i < queue.size(); i++) {
            CraftingTask task = queue.get(i);
            
            int row = i / maxCols;
            int col = i % maxCols;
            
            int drawX = startX + col * (slotSize + spacing);
            int drawY = startY + row * (slotSize + spacing);
            
            gui.blit(slotTexture, drawX, drawY, 0.0F, 0.0F, slotSize, slotSize, slotSize, slotSize);
            
            gui.renderItem(task.output(), drawX + 1, drawY + 1);
            
            // Only the first task gets the radial progress indicator. The `totalTicks` check
            // avoids dividing by zero.
            if (i == 0 && task.totalTicks() > 0) {
                float targetProgress = (float) task.elapsedTicks() / (float) task.totalTicks();
                PlayerCraftingHUDOverlay.drawRadialProgress(gui, drawX + 1, drawY + 1, targetProgress, task.totalTicks());
            }
            
            gui.pose().pushPose();
            // Moves to the slot's bottom-right corner at z 200 so the count draws over the item.
            // Drawing at -width after the 0.6 scale right-aligns the text against that corner.
            gui.pose().translate(drawX + 17, drawY + 17, 200.0F); 
            float scale = 0.6f;
            gui.pose().scale(scale, scale, 1.0f);
            
            String qtyStr = String.valueOf(task.remainingCount());
            int strWidth = font.width(qtyStr);
            
            gui.drawString(font, qtyStr, -strWidth, -font.lineHeight + 1, 0xFFFFFF, true);
            gui.pose().popPose();
        }
    }

    /**
     * The start index is the first visible row × 7. With 100 recipes there are 15 rows, 9 of them
     * scrollable; `scrollOffs` 0.5 gives (int)4.5 = 4, so drawing starts at recipe 28. With 42 or
     * fewer recipes the offset is always 0.
     */
    private void renderRecipes(GuiGraphics gui, int mouseX, int mouseY) {
        int totalRows = (int) Math.ceil(filteredRecipes.size() / (double) COLUMNS);
        int startIndex = (int) (scrollOffs * Math.max(0, totalRows - VISIBLE_ROWS)) * COLUMNS;
        
        AutocrafterRecipe hoveredRecipe = null;
        int hoverX = 0;
        int hoverY = 0;
        
        Font font = Minecraft.getInstance().font;

        for (int i = 0; i < TOTAL_SLOTS; i++) {
            int idx = startIndex + i;
            if (idx < filteredRecipes.size()) {
                int slotX = x + GRID_X + (i % COLUMNS) * SLOT_SIZE;
                int slotY = y + GRID_Y + (i / COLUMNS) * SLOT_SIZE;
                
                AutocrafterRecipe recipe = filteredRecipes.get(idx);
                ItemStack stack = recipe.getResult();
                gui.renderItem(stack, slotX + 1, slotY + 1);
                
                // A recipe missing from the cache counts as 0 and is greyed out. Otherwise the
                // label shows items rather than crafts: 3 crafts of a recipe that makes 4 shows
                // "12".
                int maxCrafts = craftableAmountCache.getOrDefault(recipe, 0);
                if (maxCrafts == 0) {
                    gui.pose().pushPose();
                    gui.pose().translate(0.0F, 0.0F, 200.0F);
                    gui.fill(slotX + 1, slotY + 1, slotX + 1 + ITEM_SIZE, slotY + 1 + ITEM_SIZE, 0xA08B8B8B);
                    gui.pose().popPose();
                } else {
                    int maxItems = maxCrafts * stack.getCount();
                    
                    gui.pose().pushPose();
                    gui.pose().translate(slotX + 17, slotY + 17, 200.0F);
                    float scale = 0.6f;
                    gui.pose().scale(scale, scale, 1.0f);
                    
                    String amtStr = String.valueOf(maxItems);
                    int strWidth = font.width(amtStr);
                    
                    gui.drawString(font, amtStr, -strWidth, -font.lineHeight + 1, 0xFFFFFF, true);
                    gui.pose().popPose();
                }

                // Only the hovered cell's position is remembered here; the tooltip is drawn after
                // the loop so no later cell covers it.
                if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                    gui.fill(RenderType.guiOverlay(), slotX + 1, slotY + 1, slotX + 1 + ITEM_SIZE, slotY + 1 + ITEM_SIZE, 0x80FFFFFF);
                    hoveredRecipe = recipe;
                    hoverX = mouseX;
                    hoverY = mouseY;
                }
            }
        }

        if (hoveredRecipe != null) {
            renderCustomTooltip(gui, hoveredRecipe, hoverX, hoverY);
        }
    }
    
    /**
     * Draws three stacked nine-slice boxes: the title, the ingredients plus craft time, and the
     * total raw materials. The width is the widest of all the texts, measured before anything is
     * drawn. The third block has a fixed height of 2 × 13 px below its heading.
     */
    private void renderCustomTooltip(GuiGraphics gui, AutocrafterRecipe recipe, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        final int PADDING = 4;
        
        Component titleText = recipe.getResult().getHoverName();
        Component ingredientsTitleText = Component.translatable("gui.simplelogistics.ingredients");
        Component rawTitleText = Component.translatable("gui.simplelogistics.total_raw");
        
        RawRequirements raw = getOrCalculateRaw(recipe);
        
        int maxWidth = font.width(titleText) + PADDING * 2;
        maxWidth = Math.max(maxWidth, font.width(ingredientsTitleText) + PADDING * 2);
        maxWidth = Math.max(maxWidth, font.width(rawTitleText) + PADDING * 2);
        
        for (int i = 0; i < recipe.getIngredients().size(); i++) {
            Ingredient ing = recipe.getIngredients().get(i);
            // The same empty-ingredient test used when drawing, so the measured width matches the
            // rows that are actually drawn.
            if (ing.isEmpty() || ing.getItems().length == 0) continue;
            
            int count = recipe.getCountFor(i);
            Component itemText = Component.literal(count + " × ").append(ing.getItems()[0].getHoverName());
            maxWidth = Math.max(maxWidth, 16 + 8 + font.width(itemText) + PADDING * 2);
        }
        
        // `getBaseCraftingSpeed` is divided by 20 ticks per second: 100 gives "5" and 30 gives
        // "1.5".
        Component timeText = Component.translatable("gui.simplelogistics.crafting_time", df.format(recipe.getBaseCraftingSpeed() / 20.0));
        maxWidth = Math.max(maxWidth, PADDING + font.width(timeText) + PADDING * 2);
        
        Component totalTimeText = Component.translatable("gui.simplelogistics.time_seconds", df.format(raw.totalTime));
        // The raw row holds the total-time text followed by one 18 px icon per raw item, plus 4 px
        // of slack.
        int rawItemsWidth = PADDING + font.width(totalTimeText) + PADDING * 2 + (raw.items.size() * 18) + 4;
        maxWidth = Math.max(maxWidth, rawItemsWidth);
        
        int b1Height = PADDING * 2 + font.lineHeight;
        int b2Height = PADDING * 2 + font.lineHeight + 4;
        for (int i = 0; i < recipe.getIngredients().size(); i++) {
            if (!recipe.getIngredients().get(i).isEmpty() && recipe.getIngredients().get(i).getItems().length > 0) {
                b2Height += 18;
            }
        }
        b2Height += 6 + font.lineHeight + PADDING * 2;
        
        int b3Height = PADDING * 2 + font.lineHeight + 4;
        b3Height += 2 * 13; 
        
        int totalHeight = b1Height + b2Height + b3Height;
        
        // Places the tooltip 12 px right of and 12 px above the cursor. It flips to the cursor's
        // left if it would pass the parent's right edge, is pulled up if it would pass the bottom,
        // and is pinned 4 px from the top if that pushes it off-screen.
        int tX = mouseX + 12;
        int tY = mouseY - 12;
        
        if (tX + maxWidth > this.parent.width) {
            tX -= (24 + maxWidth);
        }
        if (tY + totalHeight > this.parent.height) {
            tY = this.parent.height - totalHeight - 4;
        }
        if (tY < 0) tY = 4;
        
        gui.pose().pushPose();
        gui.pose().translate(0.0F, 0.0F, 400.0F);
        
        // Block 1: Title
        UIUtils.renderNineSlice(gui, TOOLTIP_TEXTURE, tX, tY, maxWidth, b1Height);
        gui.drawString(font, titleText, tX + PADDING, tY + PADDING, 0xFFFFFF, true);
        
        // Block 2: Ingredients & Time
        int currentY = tY + b1Height;
        UIUtils.renderNineSlice(gui, TOOLTIP_TEXTURE, tX, currentY, maxWidth, b2Height);
        gui.drawString(font, ingredientsTitleText, tX + PADDING, currentY + PADDING, 0xFFFFFF, true);
        
        int itemY = currentY + PADDING + font.lineHeight + 4;
        // `sharedSimInv` is only read when `player` is non-null, which matches the null check at
        // the colour step below.
        Player player = Minecraft.getInstance().player;
        Object2IntMap<Item> sharedSimInv = null;
        if (player != null) {
            sharedSimInv = getBaseInventory(player);
            // Fills `cachedMissingRaw`, which later turns short raw quantities red in block 3.
            updateMissingRawCache(recipe, player);
        }
        
        for (int i = 0; i < recipe.getIngredients().size(); i++) {
            Ingredient ing = recipe.getIngredients().get(i);
            if (ing.isEmpty()) continue;
            
            int count = recipe.getCountFor(i);
            ItemStack[] matching = ing.getItems();
            if (matching.length == 0) continue;
            
            ItemStack stack = matching[0];
            Item item = stack.getItem();
            
            int color = 0xFFFFFF; // White by default
            if (player != null) {
                // Ingredients draw from one shared simulated stock, so later rows see what earlier
                // rows used. White means in stock, yellow means it can be crafted from what is
                // left, and red means neither. Example: 3 planks are needed and 1 is held, so 2
                // are missing; with a plank recipe that yields 4, ceil(2/4) = 1 craft is tested.
                int availableInSim = sharedSimInv.getOrDefault(item, 0);
                if (availableInSim >= count) {
                    sharedSimInv.put(item, availableInSim - count);
                } else {
                    int missing = count - availableInSim;
                    sharedSimInv.put(item, 0);
                    
                    AutocrafterRecipe subRecipe = getRecipeForItem(item);
                    if (subRecipe != null) {
                        int yield = Math.max(1, subRecipe.getResult().getCount());
                        int craftsNeeded = (int) Math.ceil((double) missing / yield);
                        
                        // `canCraft` spends from the map it is given even when it fails. It
                        // therefore works on a copy, and only a successful run's leftovers replace
                        // the shared stock.
                        Object2IntMap<Item> snapshot = new Object2IntOpenHashMap<>(sharedSimInv);
                        if (canCraft(subRecipe, craftsNeeded, snapshot)) {
                            color = 0xFFFF55; // Yellow for intermediate craftables
                            sharedSimInv = snapshot;
                        } else {
                            color = 0xFF5555; // Red for missing and uncraftable
                        }
                    } else {
                        color = 0xFF5555; // Red for truly missing
                    }
                }
            }
            
            gui.renderItem(stack, tX + PADDING, itemY);
            
            Component countText = Component.literal(count + " × ").append(stack.getHoverName());
            gui.drawString(font, countText, tX + PADDING + 16 + 4, itemY + 1, color, true);
            itemY += 18;
        }
        
        // Simple line divider
        gui.fill(tX + PADDING, itemY + 2, tX + maxWidth - PADDING, itemY + 3, 0xFF555555);
        itemY += 6;
        gui.drawString(font, timeText, tX + PADDING, itemY, 0xDDDDDD, true);
        
        // Block 3: Total Raw
        currentY += b2Height;
        UIUtils.renderNineSlice(gui, TOOLTIP_TEXTURE, tX, currentY, maxWidth, b3Height);
        gui.drawString(font, rawTitleText, tX + PADDING, currentY + PADDING, 0xFFFFFF, true);
        
        int rawRowY = currentY + PADDING + font.lineHeight + 4;
        gui.drawString(font, totalTimeText, tX + PADDING, rawRowY + 4, 0xDDDDDD, true);
        
        int rawItemX = tX + PADDING + font.width(totalTimeText) + 8;
        
        // Raw items keep the order in which they were first met during expansion. Their amounts
        // are fractions per output item, shown to at most two decimals.
        for (Map.Entry<Item, Double> entry : raw.items.entrySet()) {
            Item rawItem = entry.getKey();
            ItemStack stack = new ItemStack(rawItem);
            gui.renderItem(stack, rawItemX, rawRowY);
            
            gui.pose().pushPose();
            gui.pose().translate(rawItemX + 16, rawRowY + 16, 200.0F);
            gui.pose().scale(0.6f, 0.6f, 1.0f);
            String qty = df.format(entry.getValue());
            int qW = font.width(qty);
            
            int color = 0xFFFFFF;
            // The test is whether one craft of this recipe would leave the item short, not the
            // displayed per-item amount.
            if (player != null && cachedMissingRaw.getOrDefault(rawItem, 0) > 0) {
                color = 0xFF5555; // Red for missing raw materials
            }
            
            gui.drawString(font, qty, -qW, -font.lineHeight + 2, color, true);
            gui.pose().popPose();
            
            rawItemX += 18;
        }
        
        gui.pose().popPose();
    }

    /**
     * `playerInventoryHash` set to -1 marks the cache as stale. `craftableAmountCache` holds the
     * maximum crafts per recipe from the last inventory that was hashed.
     */
    private int playerInventoryHash = -1;
    private final Map<AutocrafterRecipe, Integer> craftableAmountCache = new HashMap<>();

    /**
     * Rebuilds every recipe's count only when the inventory hash moves. Each recipe searches
     * against the same base map, and `calculateMaxCraftable` copies it for every probe.
     */
    private void updateCraftableCache() {
        Player player = Minecraft.getInstance().player;
        if (player == null) return;
        int currentHash = calculateInventoryHash(player);
        if (currentHash != playerInventoryHash) {
            playerInventoryHash = currentHash;
            Object2IntMap<Item> baseInventory = getBaseInventory(player);
            
            for (AutocrafterRecipe recipe : allRecipes) {
                int max = calculateMaxCraftable(recipe, baseInventory);
                craftableAmountCache.put(recipe, max);
            }
        }
    }
    
    /**
     * Folds the item id and count of each non-empty main-inventory stack in slot order, so moving
     * a stack between slots also changes the hash.
     */
    private int calculateInventoryHash(Player player) {
        int hash = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty()) {
                hash = hash * 31 + Item.getId(stack.getItem());
                hash = hash * 31 + stack.getCount();
            }
        }
        return hash;
    }
    
    /**
     * Totals counts per item across all main-inventory stacks; 40 + 64 of one item becomes a
     * single entry of 104.
     */
    private Object2IntMap<Item> getBaseInventory(Player player) {
        Object2IntMap<Item> map = new Object2IntOpenHashMap<>();
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty()) {
                map.put(stack.getItem(), map.getOrDefault(stack.getItem(), 0) + stack.getCount());
            }
        }
        return map;
    }
    
    /**
     * Binary search over 0 to 100000 crafts, which takes about 17 probes. It relies on "can craft
     * n" implying "can craft fewer". Each probe gets a fresh copy because `canCraft` consumes its
     * map.
     */
    private int calculateMaxCraftable(AutocrafterRecipe recipe, Object2IntMap<Item> baseInventory) {
        int low = 0;
        int high = 100000;
        int best = 0;
        
        while (low <= high) {
            int mid = (low + high) / 2;
            if (canCraft(recipe, mid, new Object2IntOpenHashMap<>(baseInventory))) {
                best = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return best;
    }
    
    /**
     * Spends ingredients for `amount` crafts straight from `availableItems`, using only the first
     * item each ingredient matches. A shortfall zeroes that item and is covered by recursively
     * crafting its sub-recipe. On false the map is left part-spent, so callers pass a copy.
     */
    private boolean canCraft(AutocrafterRecipe recipe, int amount, Object2IntMap<Item> availableItems) {
        if (amount <= 0) return true;
        
        for (int i = 0; i < recipe.getIngredients().size(); i++) {
            Ingredient ing = recipe.getIngredients().get(i);
            if (ing.isEmpty() || ing.getItems().length == 0) continue;
            
            Item item = ing.getItems()[0].getItem();
            int required = recipe.getCountFor(i) * amount;
            
            int available = availableItems.getOrDefault(item, 0);
            if (available >= required) {
                availableItems.put(item, available - required);
            } else {
                int missing = required - available;
                availableItems.put(item, 0);
                
                AutocrafterRecipe subRecipe = getRecipeForItem(item);
                // `add` returns false when the sub-recipe is already being expanded higher up, so
                // a recipe loop counts as uncraftable instead of recursing forever.
                if (subRecipe == null || !recipesInProgress.add(subRecipe)) return false;
                
                // Guards against a zero result count; for example, 5 missing with a yield of 4
                // needs 2 crafts.
                int yield = Math.max(1, subRecipe.getResult().getCount());
                int craftsNeeded = (int) Math.ceil((double) missing / yield);
                
                boolean subCrafted = canCraft(subRecipe, craftsNeeded, availableItems);
                recipesInProgress.remove(subRecipe);
                if (!subCrafted) {
                    return false;
                }
            }
        }
        return true;
    }
    
    private AutocrafterRecipe getRecipeForItem(Item item) {
        return fastRecipeMap.get(item);
    }
    
    /**
     * Raw items and seconds needed for a single output item, so the values may be fractional.
     */
    private static class RawRequirements {
        final Map<Item, Double> items = new LinkedHashMap<>();
        double totalTime = 0;
    }
    
    /**
     * The memo is cleared only by `refreshRecipes`. `rawInProgress` guards the raw expansion,
     * `recipesInProgress` is shared by `canCraft` and `calculateMissingRaw`, and the hovered
     * recipe plus inventory hash key `cachedMissingRaw`.
     */
    private final Map<AutocrafterRecipe, RawRequirements> rawRequirementsCache = new HashMap<>();
    private final Set<AutocrafterRecipe> rawInProgress = new HashSet<>();
    private final Set<AutocrafterRecipe> recipesInProgress = new HashSet<>();
    private AutocrafterRecipe cachedHoveredRecipe = null;
    private final Object2IntMap<Item> cachedMissingRaw = new Object2IntOpenHashMap<>();
    private int lastMissingRawInvHash = -1;
    /**
     * The root-locale symbols always use '.' as the decimal point, and "#.##" drops trailing
     * zeros.
     */
    private final DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(java.util.Locale.ROOT));
    
    /**
     * Works per single output item. Sticks made as 4 from 2 planks need 0.5 planks each; planks
     * made as 4 from 1 log need 0.25 logs each; so a stick costs 0.5 × 0.25 = 0.125 logs. Time
     * adds up the same way: this recipe's seconds divided by its yield, plus each sub-recipe's
     * time multiplied by the amount used.
     */
    private RawRequirements getOrCalculateRaw(AutocrafterRecipe recipe) {
        if (rawRequirementsCache.containsKey(recipe)) {
            return rawRequirementsCache.get(recipe);
        }
        
        RawRequirements reqs = new RawRequirements();
        rawInProgress.add(recipe);
        int yield = recipe.getResult().getCount();
        if (yield <= 0) yield = 1;
        reqs.totalTime = recipe.getBaseCraftingSpeed() / 20.0 / yield;
        
        for (int i = 0; i < recipe.getIngredients().size(); i++) {
            Ingredient ing = recipe.getIngredients().get(i);
            if (ing.isEmpty()) continue;
            
            int count = recipe.getCountFor(i);
            if (count == 0) continue;
            
            double amountPerItem = (double) count / yield;
            
            ItemStack[] matching = ing.getItems();
            if (matching.length == 0) continue;
            
            Item item = matching[0].getItem();
            AutocrafterRecipe subRecipe = null;
            // The sub-recipe here is the first matching entry in `allRecipes`, found by a linear
            // scan rather than through `fastRecipeMap`.
            for (AutocrafterRecipe r : allRecipes) {
                if (r.getResult().getItem() == item) {
                    subRecipe = r;
                    break;
                }
            }
            
            // A recipe that lists its own output, or an ingredient whose recipe is still being
            // expanded, keeps that ingredient as a raw item instead of expanding into itself.
            if (subRecipe != null && subRecipe != recipe && !rawInProgress.contains(subRecipe)) {
                RawRequirements subReqs = getOrCalculateRaw(subRecipe);
                reqs.totalTime += subReqs.totalTime * amountPerItem;
                for (Map.Entry<Item, Double> entry : subReqs.items.entrySet()) {
                    reqs.items.put(entry.getKey(), reqs.items.getOrDefault(entry.getKey(), 0.0) + entry.getValue() * amountPerItem);
                }
            } else {
                reqs.items.put(item, reqs.items.getOrDefault(item, 0.0) + amountPerItem);
            }
        }
        
        rawInProgress.remove(recipe);
        // The result is stored only after the recursion finishes, while `rawInProgress` still
        // covers this recipe during its own expansion.
        rawRequirementsCache.put(recipe, reqs);
        return reqs;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Checks run in a fixed order and the first match consumes the click: search box, close
        // button, scroll track (left button only), queued tasks, recipe cells, and finally any
        // click inside the panel.
        if (!visible) return false;
        
        boolean isHoveringSearch = mouseX >= searchBox.getX() && mouseX <= searchBox.getX() + searchBox.getWidth() 
            && mouseY >= searchBox.getY() && mouseY <= searchBox.getY() + searchBox.getHeight();
            
        if (isHoveringSearch) {
            searchBox.setFocused(true);
            searchBox.mouseClicked(mouseX, mouseY, button);
            return true;
        } else {
            searchBox.setFocused(false);
        }
        
        if (btnClose.mouseClicked(mouseX, mouseY, button)) return true;
        
        if (button == 0) {
            // Pressing the track only starts a drag; the thumb moves on the first `mouseDragged`
            // event.
            if (mouseX >= x + SCROLL_X && mouseX <= x + SCROLL_X + SCROLL_WIDTH 
                && mouseY >= y + SCROLL_Y && mouseY <= y + SCROLL_Y + SCROLL_TRACK_HEIGHT) {
                scrolling = true;
                return true;
            }
        }
        
        // Uses the same geometry as `renderQueue`. It is checked outside the panel bounds because
        // the queue sits below the panel.
        var queue = PlayerCraftingHUDOverlay.getCurrentQueue();
        if (!queue.isEmpty()) {
            int startX = x;
            int startY = y + GUI_HEIGHT + 5;
            int slotSize = 18; 
            int spacing = 2;
            int maxCols = 8;
            
            for (int i = 0; i < queue.size(); i++) {
                int row = i / maxCols;
                int col = i % maxCols;
                int drawX = startX + col * (slotSize + spacing);
                int drawY = startY + row * (slotSize + spacing);
                
                if (mouseX >= drawX && mouseX < drawX + slotSize && mouseY >= drawY && mouseY < drawY + slotSize) {
                    PacketDistributor.sendToServer(new CancelPlayerCraftPayload(queue.get(i).jobId()));
                    return true;
                }
            }
        }
        
        if (mouseY >= y && mouseY <= y + GUI_HEIGHT && mouseX >= x && mouseX <= x + GUI_WIDTH) {
            int totalRows = (int) Math.ceil(filteredRecipes.size() / (double) COLUMNS);
            int startIndex = (int) (scrollOffs * Math.max(0, totalRows - VISIBLE_ROWS)) * COLUMNS;
            
            for (int i = 0; i < TOTAL_SLOTS; i++) {
                int slotX = x + GRID_X + (i % COLUMNS) * SLOT_SIZE;
                int slotY = y + GRID_Y + (i / COLUMNS) * SLOT_SIZE;
                
                if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                    int idx = startIndex + i;
                    if (idx < filteredRecipes.size()) {
                        AutocrafterRecipe clickedRecipe = filteredRecipes.get(idx);
                        if (craftableAmountCache.getOrDefault(clickedRecipe, 0) > 0) {
                            // Shift wins over the button: shift gives mode 2, a right click
                            // without shift gives 1, and anything else gives 0. Nothing is sent
                            // for recipes counted as uncraftable, but the click is still consumed.
                            int mode = 0;
                            if (Screen.hasShiftDown()) mode = 2;
                            else if (button == 1) mode = 1;
                            
                            PacketDistributor.sendToServer(new RequestPlayerCraftPayload(clickedRecipe.getResult(), mode));
                        }
                    }
                    return true;
                }
            }
        }
        
        // Swallows clicks on the panel's empty areas so they do not reach the inventory beneath.
        return mouseX >= x && mouseX <= x + GUI_WIDTH && mouseY >= y && mouseY <= y + GUI_HEIGHT;
    }
    
    /**
     * Follows the same walk as canCraft, but instead of stopping at the first gap it sums how much
     * of each item without a usable recipe is short.
     */
    private void calculateMissingRaw(AutocrafterRecipe recipe, int amount, Object2IntMap<Item> availableItems, Object2IntMap<Item> missingRaw) {
        // Zero or negative amounts add nothing.
        if (amount <= 0) return;
        for (int i = 0; i < recipe.getIngredients().size(); i++) {
            Ingredient ing = recipe.getIngredients().get(i);
            if (ing.isEmpty() || ing.getItems().length == 0) continue;
            Item item = ing.getItems()[0].getItem();
            int required = recipe.getCountFor(i) * amount;
            int available = availableItems.getOrDefault(item, 0);
            if (available >= required) {
                availableItems.put(item, available - required);
            } else {
                int missing = required - available;
                availableItems.put(item, 0);
                AutocrafterRecipe subRecipe = getRecipeForItem(item);
                // When a shortfall has no recipe, or would re-enter one already being expanded, it
                // is added to `missingRaw` instead of stopping. For example, needing 2 sticks with
                // none held and a stick recipe of 4 from 2 planks tests 1 craft, which may add 2
                // planks.
                if (subRecipe == null || !recipesInProgress.add(subRecipe)) {
                    missingRaw.put(item, missingRaw.getOrDefault(item, 0) + missing);
                } else {
                    int yield = Math.max(1, subRecipe.getResult().getCount());
                    int craftsNeeded = (int) Math.ceil((double) missing / yield);
                    calculateMissingRaw(subRecipe, craftsNeeded, availableItems, missingRaw);
                    recipesInProgress.remove(subRecipe);
                }
            }
        }
    }
    
    /**
     * Recomputes only when the hovered recipe or the inventory hash that `render` last stored
     * changes, and it covers one craft of the recipe.
     */
    private void updateMissingRawCache(AutocrafterRecipe recipe, Player player) {
        if (cachedHoveredRecipe != recipe || lastMissingRawInvHash != playerInventoryHash) {
            cachedHoveredRecipe = recipe;
            lastMissingRawInvHash = playerInventoryHash;
            cachedMissingRaw.clear();
            if (player != null) {
                Object2IntMap<Item> simInvForRaw = new Object2IntOpenHashMap<>(getBaseInventory(player));
                calculateMissingRaw(recipe, 1, simInvForRaw, cachedMissingRaw);
            }
        }
    }
    
    /**
     * The returned area covers the queue rows too, with ceil(n / 8) rows. Nine tasks give 2 rows,
     * so the height is 141 + 5 + 40 = 186.
     */
    public Rect2i getBounds() {
        int currentHeight = GUI_HEIGHT;
        var queue = PlayerCraftingHUDOverlay.getCurrentQueue();
        if (!queue.isEmpty()) {
            int maxCols = 8;
            int rows = (queue.size() - 1) / maxCols + 1;
            int slotSize = 18;
            int spacing = 2;
            currentHeight += 5 + rows * (slotSize + spacing);
        }
        return new Rect2i(x, y, GUI_WIDTH, currentHeight);
    }

    /**
     * Any button release ends a drag. It returns false so the parent still handles the release.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        scrolling = false;
        return false;
    }

    /**
     * Centres the thumb on the cursor: `mouseY` = top + 52.5 gives (52.5 - 7.5) / 91 ≈ 0.49,
     * clamped to 0 to 1.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (visible && scrolling) {
            int top = y + SCROLL_Y;
            scrollOffs = Math.clamp(((float)mouseY - top - SCROLL_HEIGHT / 2.0F) / SCROLL_RANGE, 0.0F, 1.0F);
            return true;
        }
        return false;
    }

    /**
     * One wheel notch moves one row: with 15 rows the step is 1/9. The `Math.max` keeps short
     * lists from dividing by zero.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible) return false;
        if (mouseX >= x && mouseX <= x + GUI_WIDTH && mouseY >= y && mouseY <= y + GUI_HEIGHT) {
            int totalRows = (int) Math.ceil(filteredRecipes.size() / (double) COLUMNS);
            float step = 1.0F / Math.max(1, totalRows - VISIBLE_ROWS);
            scrollOffs = Math.clamp(scrollOffs - (float) scrollY * step, 0.0F, 1.0F);
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Checked before visibility, so the key closes the inventory whether or not the panel is
        // shown, unless the search box is being typed in.
        if (ClientEvents.OPEN_PLAYER_CRAFTING.matches(keyCode, scanCode) && !(visible && searchBox.isFocused())) {
            if (this.parent != null) {
                this.parent.onClose(); // Close container/screen
            }
            return true;
        }

        if (!visible) return false;
        if (searchBox.isFocused()) {
            // 256 is the GLFW escape key. It only drops focus here, so the inventory screen stays
            // open.
            if (keyCode == 256) { // ESC
                searchBox.setFocused(false);
                return true;
            }
            // While typing, every other key is consumed so inventory hotkeys do not fire.
            searchBox.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible) return false;
        // Typed characters reach the search box only while it has focus.
        if (searchBox.isFocused()) {
            searchBox.charTyped(codePoint, modifiers);
            return true;
        }
        return false;
    }

    @Override
    public void setFocused(boolean focused) {}

    @Override
    public boolean isFocused() {
        return false;
    }

    /**
     * Pairs a recipe with its match score so the stream can sort by score and then by tab order.
     */
    private record RatedRecipe(AutocrafterRecipe recipe, int score) {
    }
}
