// Stand-in for Create's AllRecipeTypes, written from the mod's own calls; not the real code.
package com.simibubi.create;

import java.util.Locale;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;

public enum AllRecipeTypes {
    PRESSING, CUTTING, CRUSHING, MILLING, MECHANICAL_CRAFTING, ITEM_APPLICATION, DEPLOYING, SANDPAPER_POLISHING,
    SPLASHING, HAUNTING, COMPACTING, MIXING, SEQUENCED_ASSEMBLY;

    private final RecipeType<?> type;

    AllRecipeTypes() {
        String id = "create:" + name().toLowerCase(Locale.ROOT);
        // This type is never put in the game's recipe type registry, unlike Create, which
        // registers each of its recipe types under its id.
        this.type = new RecipeType<>() {
            @Override
            public String toString() {
                return id;
            }
        };
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, R extends Recipe<I>> RecipeType<R> getType() {
        return (RecipeType<R>) type;
    }
}
