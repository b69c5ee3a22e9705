// Stand-in for Minecraft's AbstractSoundInstance, written from the mod's own calls; not the real code.
package net.minecraft.client.resources.sounds;

public abstract class AbstractSoundInstance implements net.minecraft.client.resources.sounds.SoundInstance {
}
