// Stand-in for Minecraft's BlockEntityRenderDispatcher, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityRenderDispatcher {
    // No renderers are built from the registered providers here.
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return null;
    }
}
