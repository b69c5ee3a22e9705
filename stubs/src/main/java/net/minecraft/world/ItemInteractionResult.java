// Stand-in for Minecraft's ItemInteractionResult, written from the mod's own calls; not the real code.
package net.minecraft.world;

public enum ItemInteractionResult {
    ;
}
