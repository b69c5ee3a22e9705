// Stand-in for Minecraft's BlockModelShaper, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    private final ModelManager modelManager;

    public BlockModelShaper(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    // No block-state models are loaded, so every state shows the missing model.
    public BakedModel getBlockModel(BlockState state) {
        return modelManager.getMissingModel();
    }
}
