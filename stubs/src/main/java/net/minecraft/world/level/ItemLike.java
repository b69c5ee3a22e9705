// Stand-in for Minecraft's ItemLike, written from the mod's own calls; not the real code.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
