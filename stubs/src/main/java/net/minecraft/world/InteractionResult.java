// Stand-in for Minecraft's InteractionResult, written from the mod's own calls; not the real code.
package net.minecraft.world;

public enum InteractionResult {
    ;
}
