// Stand-in for Minecraft's TickableSoundInstance, written from the mod's own calls; not the real code.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
