// Stand-in for Minecraft's BlockEntityRenderDispatcher, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.loading.host.ClientHost;

public class BlockEntityRenderDispatcher {
    // The renderer the host built from the provider registered for the block entity's type, if any.
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) ClientHost.BLOCK_ENTITY_RENDERERS.get(blockEntity.getType());
    }
}
