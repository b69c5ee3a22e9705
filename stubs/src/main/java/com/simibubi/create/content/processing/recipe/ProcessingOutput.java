// Stand-in for Create's ProcessingOutput, written from the mod's own calls; not the real code.
package com.simibubi.create.content.processing.recipe;

import net.minecraft.world.item.ItemStack;

// A result and the chance it comes out (a weight in a sequenced assembly's pool).
public class ProcessingOutput {
    private final ItemStack stack;
    private final float chance;

    public ProcessingOutput(ItemStack stack, float chance) {
        this.stack = stack;
        this.chance = chance;
    }

    public ItemStack getStack() {
        return stack;
    }

    public float getChance() {
        return chance;
    }
}
