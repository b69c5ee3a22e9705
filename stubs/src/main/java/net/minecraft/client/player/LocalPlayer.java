// Stand-in for Minecraft's LocalPlayer, written for the stand-in host's client part; not the real code.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

// The client's own copy of the player, in the client level.
public class LocalPlayer extends Player {
    /** The action bar's message, which the HUD shows above the hotbar, and the game time it was set at. */
    public Component overlayMessage = Component.empty();
    public long overlayMessageTime;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (!actionBar) {
            super.displayClientMessage(message, false);
            return;
        }
        overlayMessage = message;
        overlayMessageTime = level().getGameTime();
    }

    // Back to the inventory menu; the host tells the server that the menu closed.
    public void closeContainer() {
        containerMenu = inventoryMenu;
    }
}
