// Stand-in for Create's ItemRequirement, written from the mod's own calls; not the real code.
package com.simibubi.create.content.schematics.requirement;

import java.util.List;

import net.minecraft.world.item.ItemStack;

// The items a schematicannon needs to place a block; the stand-in keeps none of them, as nothing reads them.
public class ItemRequirement {
    public static final ItemRequirement NONE = new ItemRequirement(List.of());

    public ItemRequirement(List<StackRequirement> requiredItems) {
    }

    public enum ItemUseType {
        CONSUME
    }

    public record StackRequirement(ItemStack stack, ItemUseType usage) {
    }
}
