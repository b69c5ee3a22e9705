// Stand-in for Minecraft's DamageSource, written from the mod's own calls; not the real code.
package net.minecraft.world.damagesource;

public class DamageSource {
}
