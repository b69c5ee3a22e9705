// Stand-in for Minecraft's SoundManager, written from the mod's own calls; not the real code.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

// Plays nothing aloud: keeps the sounds that play, ticks the tickable ones each client tick, and drops the stopped.
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        playing.add(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    public List<SoundInstance> getPlaying() {
        return List.copyOf(playing);
    }

    public void stop() {
        playing.clear();
    }

    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance tickable && !tickable.isStopped()) tickable.tick();
            if (sound instanceof TickableSoundInstance tickable && tickable.isStopped()) playing.remove(sound);
        }
    }
}
