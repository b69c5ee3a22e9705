// Stand-in for Minecraft's InteractionResultHolder, written from the mod's own calls; not the real code.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
