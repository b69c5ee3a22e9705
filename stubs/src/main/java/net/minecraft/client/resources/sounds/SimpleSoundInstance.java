// Stand-in for Minecraft's SimpleSoundInstance, written from the mod's own calls; not the real code.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance extends net.minecraft.client.resources.sounds.AbstractSoundInstance {
}
