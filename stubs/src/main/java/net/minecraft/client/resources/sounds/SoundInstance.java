// Stand-in for Minecraft's SoundInstance, written from the mod's own calls; not the real code.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
