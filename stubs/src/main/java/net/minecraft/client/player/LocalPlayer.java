// Stand-in for Minecraft's LocalPlayer, written for the stand-in host's client part; not the real code.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

// The client's own copy of the player, in the client level.
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    // Back to the inventory menu; the host tells the server that the menu closed.
    public void closeContainer() {
        containerMenu = inventoryMenu;
    }
}
