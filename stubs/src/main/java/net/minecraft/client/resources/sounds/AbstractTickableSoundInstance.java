// Stand-in for Minecraft's AbstractTickableSoundInstance, written from the mod's own calls; not the real code.
package net.minecraft.client.resources.sounds;

public abstract class AbstractTickableSoundInstance extends net.minecraft.client.resources.sounds.AbstractSoundInstance implements net.minecraft.client.resources.sounds.TickableSoundInstance {
}
