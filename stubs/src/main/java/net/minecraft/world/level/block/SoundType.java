// Stand-in for Minecraft's SoundType, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block;

public class SoundType {
}
