// Stand-in for Minecraft's SoundEvent, written from the mod's own calls; not the real code.
package net.minecraft.sounds;

public class SoundEvent {
}
