// Stand-in for Minecraft's RecipeHolder, written from the mod's own calls; not the real code.
package net.minecraft.world.item.crafting;

public record RecipeHolder<T extends net.minecraft.world.item.crafting.Recipe<?>>() {
}
