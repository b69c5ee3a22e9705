// Stand-in for Minecraft's PotionItem, written from the mod's own calls; not the real code.
package net.minecraft.world.item;

public class PotionItem extends Item {
    public PotionItem(Properties properties) {
        super(properties);
    }
}
