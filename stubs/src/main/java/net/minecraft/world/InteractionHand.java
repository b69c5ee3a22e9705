// Stand-in for Minecraft's InteractionHand, written from the mod's own calls; not the real code.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
