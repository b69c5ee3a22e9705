// Stand-in for Minecraft's BushBlock, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block;

public abstract class BushBlock extends Block {
    protected BushBlock(Properties properties) {
        super(properties);
    }
}
