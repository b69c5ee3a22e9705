// Stand-in for Minecraft's EntityHitResult, written from the mod's own calls; not the real code.
package net.minecraft.world.phys;

public class EntityHitResult extends net.minecraft.world.phys.HitResult {
}
