// Stand-in for Minecraft's ItemColors, written from the mod's own calls; not the real code.
package net.minecraft.client.color.item;

import net.minecraft.world.level.ItemLike;

// Takes the tint handlers registered per item but keeps none, as nothing asks for an item's tint.
public class ItemColors {
    public void register(ItemColor color, ItemLike... items) {
    }
}
