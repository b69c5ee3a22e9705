/*
 * Plays a looping positional sound at an autocrafter's block center, choosing the sound event from
 * the block type once at construction. Its volume fades in while the block entity reports crafting
 * state 3 and fades out otherwise. Each tick first checks whether the block entity was removed and
 * reads the client config flag. Whenever the sound stops, it clears the playing-sound flag that
 * AutocrafterClientHandler set.
 */
package com.zenlatec.simplelogistics.content.autocrafter.client;

import com.zenlatec.simplelogistics.ModClientConfig;
import com.zenlatec.simplelogistics.content.autocrafter.AutocrafterBlockEntity;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;

public class AutocrafterLoopSound extends AbstractTickableSoundInstance {
    private final AutocrafterBlockEntity blockEntity;
    private static final float FADE_SPEED = 0.15f;

    public AutocrafterLoopSound(AutocrafterBlockEntity blockEntity) {
        // The sound event is resolved before the field is assigned, so the static helper has to
        // take the block entity as an argument.
        super(getSoundForBlock(blockEntity), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.blockEntity = blockEntity;
        this.x = blockEntity.getBlockPos().getX() + 0.5D;
        this.y = blockEntity.getBlockPos().getY() + 0.5D;
        this.z = blockEntity.getBlockPos().getZ() + 0.5D;

        this.looping = true;
        this.delay = 0;
        // Starts just above silent. Each tick adds FADE_SPEED, so the volume goes 0.16, 0.31, 0.46
        // and then caps at 0.5 on the fourth tick.
        this.volume = 0.01F;
        this.pitch = 1.0F;
    }

    private static SoundEvent getSoundForBlock(AutocrafterBlockEntity be) {
        // Falls back to AUTOCRAFTER_1 when the block entity or its level is missing, before any
        // block state is read.
        if (be == null || be.getLevel() == null) return ModSounds.AUTOCRAFTER_1.get();

        Block block = be.getBlockState().getBlock();
        if (block == ModBlocks.AUTOCRAFTER_3.get()) {
            return ModSounds.AUTOCRAFTER_3.get();
        } else if (block == ModBlocks.AUTOCRAFTER_2.get()) {
            return ModSounds.AUTOCRAFTER_2.get();
        }
        return ModSounds.AUTOCRAFTER_1.get();
    }

    @Override
    public void tick() {
        // This also stops a sound that is already playing if the config option is switched off
        // mid-play.
        if (blockEntity.isRemoved() || !ModClientConfig.PLAY_AUTOCRAFTER_SOUNDS.get()) {
            this.stop();
            blockEntity.setPlayingSound(false);
            return;
        }

        boolean shouldPlay = blockEntity.getCraftingState() == 3;

        if (shouldPlay) {
            if (this.volume < 0.5F) {
                this.volume = Math.min(0.5F, this.volume + FADE_SPEED);
            }
        } else {
            // Fading out from 0.5 takes four ticks (0.35, 0.2, 0.05, then 0.0). The sound is
            // stopped only on the following tick, when the volume is already zero.
            if (this.volume > 0.0F) {
                this.volume = Math.max(0.0F, this.volume - FADE_SPEED);
            } else {
                this.stop();
                blockEntity.setPlayingSound(false);
            }
        }
    }
}
