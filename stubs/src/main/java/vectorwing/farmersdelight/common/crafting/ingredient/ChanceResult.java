// Stand-in for Farmer's Delight's ChanceResult, written from the mod's own calls; not the real code.
package vectorwing.farmersdelight.common.crafting.ingredient;

import net.minecraft.world.item.ItemStack;

// An output that comes out with the given chance.
public record ChanceResult(ItemStack stack, float chance) {
}
