// Stand-in for Minecraft's SoundManager, written from the mod's own calls; not the real code.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

// Plays nothing.
public class SoundManager {
    public void play(SoundInstance sound) {
    }
}
