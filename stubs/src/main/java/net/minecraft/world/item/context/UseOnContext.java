// Stand-in for Minecraft's UseOnContext, written from the mod's own calls; not the real code.
package net.minecraft.world.item.context;

public class UseOnContext {
}
