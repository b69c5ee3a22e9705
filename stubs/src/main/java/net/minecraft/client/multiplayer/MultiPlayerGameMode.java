// Stand-in for Minecraft's MultiPlayerGameMode, written from the mod's own calls; not the real code.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // The server applies a menu button click to the player's open menu; in this single-player
    // stand-in that is done at once.
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        Player player = minecraft.player;
        if (player != null && player.containerMenu.containerId == containerId) {
            player.containerMenu.clickMenuButton(player, buttonId);
        }
    }
}
