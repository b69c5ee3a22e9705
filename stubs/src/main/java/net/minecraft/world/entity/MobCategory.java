// Stand-in for Minecraft's MobCategory, written from the mod's own calls; not the real code.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC
}
