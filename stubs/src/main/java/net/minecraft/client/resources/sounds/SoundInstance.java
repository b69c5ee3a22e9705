// Stand-in for Minecraft's SoundInstance, written from the mod's own calls; not the real code.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }
}
