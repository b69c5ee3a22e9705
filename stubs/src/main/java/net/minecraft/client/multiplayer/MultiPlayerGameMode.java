// Stand-in for Minecraft's MultiPlayerGameMode, written from the mod's own calls; not the real code.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.neoforged.fml.loading.host.Network;

public class MultiPlayerGameMode {
    // The server applies a menu button click to its player's open menu, on its own thread; in this
    // single-player stand-in the server player is the host's local player.
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = Network.localPlayer;
        if (player != null) {
            player.server.execute(() -> {
                if (player.containerMenu.containerId == containerId) player.containerMenu.clickMenuButton(player, buttonId);
            });
        }
    }

    // The same for a click on a slot of the open menu.
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player clicker) {
        ServerPlayer player = Network.localPlayer;
        if (player != null) {
            player.server.execute(() -> {
                if (player.containerMenu.containerId == containerId) player.containerMenu.clicked(slotId, button, clickType, player);
            });
        }
    }
}
