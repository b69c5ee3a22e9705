// Stand-in for Minecraft's BlockEntityRenderer, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRenderer<T extends net.minecraft.world.level.block.entity.BlockEntity> {
}
