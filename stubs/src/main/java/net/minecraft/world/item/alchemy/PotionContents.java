// Stand-in for Minecraft's PotionContents, written from the mod's own calls; not the real code.
package net.minecraft.world.item.alchemy;

public record PotionContents() {
}
