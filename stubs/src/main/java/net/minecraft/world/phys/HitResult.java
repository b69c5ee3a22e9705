// Stand-in for Minecraft's HitResult, written from the mod's own calls; not the real code.
package net.minecraft.world.phys;

public abstract class HitResult {
}
