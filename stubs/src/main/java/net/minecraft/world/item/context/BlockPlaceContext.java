// Stand-in for Minecraft's BlockPlaceContext, written from the mod's own calls; not the real code.
package net.minecraft.world.item.context;

public class BlockPlaceContext extends net.minecraft.world.item.context.UseOnContext {
}
