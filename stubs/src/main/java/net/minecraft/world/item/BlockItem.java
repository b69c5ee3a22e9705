// Stand-in for Minecraft's BlockItem, written from the mod's own calls; not the real code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
        return "block." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }
}
