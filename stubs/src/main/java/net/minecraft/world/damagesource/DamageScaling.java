// Stand-in for Minecraft's DamageScaling, written from the mod's own calls; not the real code.
package net.minecraft.world.damagesource;

public enum DamageScaling {
    ALWAYS
}
