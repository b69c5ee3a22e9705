// Stand-in for Minecraft's LeavesBlock, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
    public LeavesBlock(Properties properties) {
        super(properties);
    }
}
