/*
 * Starts a looping crafting sound for an autocrafter block entity on the client and sets the block
 * entity's playing-sound flag.
 */
package com.zenlatec.simplelogistics.content.autocrafter.client;

import com.zenlatec.simplelogistics.content.autocrafter.AutocrafterBlockEntity;

import net.minecraft.client.Minecraft;

public class AutocrafterClientHandler {

    public static void playCraftingSound(AutocrafterBlockEntity blockEntity) {
        Minecraft.getInstance().getSoundManager().play(new AutocrafterLoopSound(blockEntity));
        blockEntity.setPlayingSound(true);
    }

}
