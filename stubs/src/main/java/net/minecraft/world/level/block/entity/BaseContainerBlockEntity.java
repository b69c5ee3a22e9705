// Stand-in for Minecraft's BaseContainerBlockEntity, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block.entity;

public abstract class BaseContainerBlockEntity extends net.minecraft.world.level.block.entity.BlockEntity implements net.minecraft.world.Container, net.minecraft.world.MenuProvider {
}
