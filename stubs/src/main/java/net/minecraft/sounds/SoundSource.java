// Stand-in for Minecraft's SoundSource, written from the mod's own calls; not the real code.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    BLOCKS,
    PLAYERS
}
