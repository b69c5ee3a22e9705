// Stand-in for Minecraft's StonecutterRecipe, written from the mod's own calls; not the real code.
package net.minecraft.world.item.crafting;

public class StonecutterRecipe implements net.minecraft.world.item.crafting.Recipe<net.minecraft.world.item.crafting.SingleRecipeInput> {
}
