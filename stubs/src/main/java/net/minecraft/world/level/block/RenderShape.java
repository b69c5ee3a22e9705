// Stand-in for Minecraft's RenderShape, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
