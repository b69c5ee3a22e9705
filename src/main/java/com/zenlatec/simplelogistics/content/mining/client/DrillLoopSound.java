/*
 * Loops the drill sound from the centre of the block. Volume fades up to 0.6 while the entity
 * reports mining, fades down when it does not, and the sound stops at zero. It stops at once if
 * the entity is removed or drill sounds are turned off in the client config. Every stop path
 * clears the entity's playing flag.
 */
package com.zenlatec.simplelogistics.content.mining.client;

import com.zenlatec.simplelogistics.ModClientConfig;
import com.zenlatec.simplelogistics.content.mining.AbstractDrillBlockEntity;
import com.zenlatec.simplelogistics.core.registry.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class DrillLoopSound extends AbstractTickableSoundInstance {

    private final AbstractDrillBlockEntity blockEntity;
    private static final float FADE_SPEED = 0.05F;

    public DrillLoopSound(AbstractDrillBlockEntity blockEntity) {
        super((SoundEvent) ModSounds.DRILL.get(), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.blockEntity = blockEntity;
        // Adding 0.5 places the sound at the centre of the block rather than at its corner.
        this.x = blockEntity.getBlockPos().getX() + 0.5;
        this.y = blockEntity.getBlockPos().getY() + 0.5;
        this.z = blockEntity.getBlockPos().getZ() + 0.5;

        this.looping = true;
        this.delay = 0;
        // Starts almost silent and rises by FADE_SPEED each tick, so it reaches the 0.6 cap after
        // 12 ticks (0.01 + 12 × 0.05, capped).
        this.volume = 0.01f;
        this.pitch = 1.0f;
    }

    @Override
    public void tick() {
        if (this.blockEntity.isRemoved() || !ModClientConfig.PLAY_DRILL_SOUNDS.get()) {
            this.stop();
            this.blockEntity.setPlayingSound(false);
            return;
        }

        boolean shouldPlay = this.blockEntity.isMining();

        if (shouldPlay) {
            if (this.volume < 0.6f) {
                this.volume = Math.min(0.6f, this.volume + FADE_SPEED);
            }
        } else {
            // Fades out first and stops only once volume reaches zero. This avoids an abrupt cut
            // when mining pauses.
            if (this.volume > 0.0f) {
                this.volume = Math.max(0.0f, this.volume - FADE_SPEED);
            } else {
                this.stop();
                this.blockEntity.setPlayingSound(false);
            }
        }
    }
}
