/*
 * Starts a looping drill sound for a block entity and marks it as playing; the sound clears the
 * mark when it stops.
 */
package com.zenlatec.simplelogistics.content.mining.client;

import com.zenlatec.simplelogistics.content.mining.AbstractDrillBlockEntity;

import net.minecraft.client.Minecraft;

public class DrillClientHandler {
    public static void playDrillSound(AbstractDrillBlockEntity blockEntity) {
        Minecraft.getInstance().getSoundManager().play(new DrillLoopSound(blockEntity));
        blockEntity.setPlayingSound(true);
    }
}
