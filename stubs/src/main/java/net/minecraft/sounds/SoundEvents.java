// Stand-in for Minecraft's SoundEvents, written from the mod's own calls; not the real code.
package net.minecraft.sounds;

public class SoundEvents {
}
