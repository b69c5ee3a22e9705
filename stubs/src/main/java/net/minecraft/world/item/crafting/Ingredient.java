// Stand-in for Minecraft's Ingredient, written from the mod's own calls; not the real code.
package net.minecraft.world.item.crafting;

public final class Ingredient implements java.util.function.Predicate<net.minecraft.world.item.ItemStack> {
    @Override
    public boolean test(net.minecraft.world.item.ItemStack stack) {
        return false;
    }
}
