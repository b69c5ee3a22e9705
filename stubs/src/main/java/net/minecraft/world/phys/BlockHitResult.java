// Stand-in for Minecraft's BlockHitResult, written from the mod's own calls; not the real code.
package net.minecraft.world.phys;

public class BlockHitResult extends net.minecraft.world.phys.HitResult {
}
