// Stand-in for Minecraft's DamageType, written from the mod's own calls; not the real code.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, DamageScaling scaling, float exhaustion) {
}
