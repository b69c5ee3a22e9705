// Stand-in for Farmer's Delight's ChanceResult, written from the mod's own calls; not the real code.
package vectorwing.farmersdelight.common.crafting.ingredient;

public record ChanceResult() {
}
