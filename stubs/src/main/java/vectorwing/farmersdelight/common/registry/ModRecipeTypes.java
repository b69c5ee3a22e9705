// Stand-in for Farmer's Delight's ModRecipeTypes, written from the mod's own calls; not the real code.
package vectorwing.farmersdelight.common.registry;

public class ModRecipeTypes {
}
