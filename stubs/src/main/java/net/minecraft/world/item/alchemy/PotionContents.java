// Stand-in for Minecraft's PotionContents, written from the mod's own calls; not the real code.
package net.minecraft.world.item.alchemy;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

// The potion is kept by its id: the stand-in has no potion registry.
public record PotionContents(Optional<ResourceLocation> potion) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty());
}
