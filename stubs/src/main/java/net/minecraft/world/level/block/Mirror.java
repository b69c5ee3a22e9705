// Stand-in for Minecraft's Mirror, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block;

public enum Mirror {
    ;
}
