// Stand-in for Create's ItemRequirement, written from the mod's own calls; not the real code.
package com.simibubi.create.content.schematics.requirement;

import java.util.List;

import net.minecraft.world.item.ItemStack;

// The items a schematicannon needs to place a block.
public class ItemRequirement {
    public static final ItemRequirement NONE = new ItemRequirement(List.of());

    private final List<StackRequirement> requiredItems;

    public ItemRequirement(List<StackRequirement> requiredItems) {
        this.requiredItems = requiredItems;
    }

    public List<StackRequirement> getRequiredItems() {
        return requiredItems;
    }

    public enum ItemUseType {
        CONSUME
    }

    public record StackRequirement(ItemStack stack, ItemUseType usage) {
    }
}
