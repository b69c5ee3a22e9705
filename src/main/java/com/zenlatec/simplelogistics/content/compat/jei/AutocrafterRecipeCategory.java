/*
 * Describes autocrafter recipes for JEI. setRecipe places the input slots on a four-wide grid,
 * then the main output and the chance outputs on a three-wide grid, then up to four upgrade slots.
 * draw paints the background, an 18x18 frame behind each output, a label and the crafting time.
 * Both methods compute output positions from the same slot-index scheme, with frames one pixel up
 * and left of their slots, so layout changes must be made in both.
 */
package com.zenlatec.simplelogistics.content.compat.jei;

import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipe;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import java.util.Arrays;
import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class AutocrafterRecipeCategory implements IRecipeCategory<AutocrafterRecipe> {
    /**
     * Shared with SimpleLogisticsJeiPlugin, which registers the recipes and the autocrafter
     * catalysts under this same type.
     */
    public static final RecipeType<AutocrafterRecipe> RECIPE_TYPE = RecipeType.create("simplelogistics", "autocrafting", AutocrafterRecipe.class);    
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/jei_background.png");
    private static final ResourceLocation SLOT_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/slot.png");
    private static final ResourceLocation SLOT_CHANCE_TEXTURE = ResourceLocation.fromNamespaceAndPath("simplelogistics", "textures/gui/slot_with_chance.png");
    private final IDrawable background;
    private final IDrawable icon;

    public AutocrafterRecipeCategory(IGuiHelper guiHelper) {
        // The 157x99 region taken from the texture matches getWidth and getHeight, so resizing one
        // means resizing the others.
        this.background = guiHelper.createDrawable(TEXTURE, 0, 0, 157, 99);
        this.icon = guiHelper.createDrawableIngredient(VanillaTypes.ITEM_STACK, new ItemStack(ModBlocks.AUTOCRAFTER_1.get()));
    }

    @Override
    public RecipeType<AutocrafterRecipe> getRecipeType() {
        return RECIPE_TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("gui.simplelogistics.jei.title");
    }

    @Override
    public int getWidth() {
        return 157;
    }

    @Override
    public int getHeight() {
        return 99;
    }

    @Override
    public IDrawable getIcon() {
        return this.icon;
    }

    @Override
    public void draw(AutocrafterRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        this.background.draw(guiGraphics, 0, 0);

        // The frame sits one pixel up and left of the main output slot at 95,23 in setRecipe, so
        // the 18x18 frame surrounds the 16x16 item.
        int slotStartX = 94; // Coordenada X del slot de AutoCrafting principal
        int slotStartY = 22; // Coordenada Y del slot de AutoCrafting principal

        float primaryChance = recipe.getResultChance();
        // Only a chance strictly below 1.0 gets the chance frame; 1.0 or more uses the plain
        // frame.
        ResourceLocation primaryTex = primaryChance < 1.0f ? SLOT_CHANCE_TEXTURE : SLOT_TEXTURE;
        guiGraphics.blit(primaryTex, slotStartX, slotStartY, 0, 0, 18, 18, 18, 18);

        // Slots de las cosas que pueden salir del autocrafting
        List<AutocrafterRecipe.ChanceResult> additionalResults = recipe.getAdditionalResults();
        for (int i = 0; i < additionalResults.size(); i++) {
            int currentSlotIndex = i + 1; // El slot 0 es el slot principal de AutoCrafting, los posteriores son los de las cosas que pueden salir
            // Example: i=0 gives index 1, row 0, col 1, so x=112, y=22. i=2 gives index 3, row 1,
            // col 0, so x=94, y=40, wrapping under the main slot.
            int row = currentSlotIndex / 3; // Max 3 slots por fila
            int col = currentSlotIndex % 3;
            int x = slotStartX + (col * 18);
            int y = slotStartY + (row * 18);
            float chance = additionalResults.get(i).chance();
            ResourceLocation tex = chance < 1.0f ? SLOT_CHANCE_TEXTURE : SLOT_TEXTURE;
            guiGraphics.blit(tex, x, y, 0, 0, 18, 18, 18, 18);
        }

        // Texto de "Mejoras requeridas:"
        Component upgradesText = Component.translatable("gui.simplelogistics.jei.required_upgrades");
        guiGraphics.drawString(Minecraft.getInstance().font, upgradesText, 5, 65, 0x404040, false);

        // The base speed is divided by 20 ticks per second, so 50 becomes 2.5 and shows as "2.5s".
        // String.format uses the default locale, so the decimal separator can differ.
        float seconds = recipe.getBaseCraftingSpeed() / 20.0f;
        String timeLabel = String.format("%.1fs", seconds);

        // Tiempo que requiere el crafteo
        guiGraphics.drawString(Minecraft.getInstance().font, timeLabel, 95, 10, 0x404040, false);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, AutocrafterRecipe recipe, IFocusGroup focuses) {
        // Ingredientes con cantidad exacta
        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        int startX = 5;
        int startY = 5;

        // The index i also selects the count via getCountFor. Empty ingredients are skipped but
        // keep their grid cell, so i=5 still lands at x=23, y=23.
        for (int i = 0; i < ingredients.size(); i++) {
            Ingredient ingredient = ingredients.get(i);
            if (!ingredient.isEmpty()) {
                int count = recipe.getCountFor(i);
                // Each matching stack is copied before its count is set, so the count shown
                // applies only to the copies and not to the stacks returned by getItems.
                List<ItemStack> stacksWithCount = Arrays.stream(ingredient.getItems())
                        .map(ItemStack::copy)
                        .peek(stack -> stack.setCount(count))
                        .toList();

                int x = startX + (i % 4) * 18;
                int y = startY + (i / 4) * 18;
                builder.addSlot(RecipeIngredientRole.INPUT, x, y).addItemStacks(stacksWithCount);
            }
        }

        // Crafteo principal
        int outStartX = 95;
        int outStartY = 23;

        float primaryChance = recipe.getResultChance();
        // The chance tooltip truncates the percentage, so 0.255 shows as 25. No line is added at
        // 1.0 or above, matching the plain frame in draw.
        builder.addSlot(RecipeIngredientRole.OUTPUT, outStartX, outStartY)
                .addItemStack(recipe.getResult())
                .addRichTooltipCallback((recipeSlotView, tooltip) -> {
                    if (primaryChance < 1.0f) {
                        tooltip.add(Component.translatable("gui.simplelogistics.jei.chance",
                                (int)(primaryChance * 100f)).withStyle(ChatFormatting.GOLD));
                    }
                });

        // Crafteos con probabilidad
        List<AutocrafterRecipe.ChanceResult> additionalResults = recipe.getAdditionalResults();
        for (int i = 0; i < additionalResults.size(); i++) {
            AutocrafterRecipe.ChanceResult res = additionalResults.get(i);
            float currentChance = res.chance();
            // This uses the same index, row and column scheme as draw, offset by one pixel, so
            // each slot lands inside its frame.
            int currentSlotIndex = i + 1; // El principal es el índice 0
            int row = currentSlotIndex / 3; // Máx de 3 por fila
            int col = currentSlotIndex % 3;
            int x = outStartX + (col * 18);
            int y = outStartY + (row * 18);

            builder.addSlot(RecipeIngredientRole.OUTPUT, x, y)
                    .addItemStack(res.stack())
                    .addRichTooltipCallback((recipeSlotView, tooltip) -> {
                        if (currentChance < 1.0f) {
                            tooltip.add(Component.translatable("gui.simplelogistics.jei.chance",
                                    (int)(currentChance * 100f)).withStyle(ChatFormatting.GOLD));
                        }
                    });
        }

        // Mejoras requeridas
        List<Item> upgrades = recipe.getRequiredUpgrades();
        int upgradeY = 77; // Justo debajo del texto
        // Only the first four upgrades are shown, at x 5, 23, 41 and 59. Any further upgrades are
        // not displayed.
        for (int i = 0; i < Math.min(upgrades.size(), 4); i++) { // Máx de 4 imagenes
            int x = startX + (i * 18);
            builder.addSlot(RecipeIngredientRole.CATALYST, x, upgradeY)
                    .addItemStack(new ItemStack(upgrades.get(i)));
        }
    }
}
