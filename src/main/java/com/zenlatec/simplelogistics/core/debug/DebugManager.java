/*
 * Tracks which players have the debug overlay turned on and, on each server tick, sends them a
 * snapshot of pipe-network and inventory-manager statistics. setPlayerDebug adds or removes a
 * player, and logging out removes them too. The tick handler rolls the per-second simulation
 * counter on every tick, and it broadcasts the payload only while at least one player is tracked.
 */
package com.zenlatec.simplelogistics.core.debug;

import com.zenlatec.simplelogistics.content.pipes.pipenetwork.InventoryStateManager;
import com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeNetwork;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "simplelogistics")
public class DebugManager {

    /**
     * Holds UUIDs rather than players. The tick handler resolves each UUID through the player list
     * and skips any that resolve to null.
     */
    private static final Set<UUID> activePlayers = new HashSet<>();
    private static int tickCounter = 0;

    private static float cachedInvTimeMs = 0.0f;

    public static boolean showInventoryUpdates = false;
    public static boolean showExcavatorScans = false;

    public static boolean isDebugActive() {
        return !activePlayers.isEmpty();
    }

    public static void setPlayerDebug(ServerPlayer player, boolean activeForPlayer) {
        UUID uuid = player.getUUID();
        if (activeForPlayer) {
            activePlayers.add(uuid);
        } else {
            activePlayers.remove(uuid);
            // Sends an inactive, zeroed payload so the client stops drawing the overlay. Enabling
            // sends nothing here, because the next server tick delivers data.
            PacketDistributor.sendToPlayer(player, new SyncDebugOverlayPayload(false, 0, 0, 0, 0.0f));
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        activePlayers.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tickCounter++;
        // Runs before the empty-set check so the per-second simulation figure keeps rolling over
        // every 20 ticks even when nobody is watching.
        if (tickCounter >= 20) {
            PipeNetwork.lastSecondSimulationCount = PipeNetwork.simulationCountThisSecond;
            PipeNetwork.simulationCountThisSecond = 0;
            tickCounter = 0;
        }

        if (activePlayers.isEmpty()) return;

        // Refreshes the displayed time only on every fifth server tick. The value is converted
        // from nanoseconds to milliseconds, so 2,500,000 ns shows as 2.5 ms.
        if (event.getServer().getTickCount() % 5 == 0) {
            cachedInvTimeMs = InventoryStateManager.lastTickTimeNs / 1_000_000.0f;
        }

        int slots = InventoryStateManager.lastIteratedSlots;
        int untrusted = InventoryStateManager.getUntrustedCount();
        int simulations = PipeNetwork.lastSecondSimulationCount;

        SyncDebugOverlayPayload payload = new SyncDebugOverlayPayload(true, slots, untrusted, simulations, cachedInvTimeMs);

        for (UUID uuid : activePlayers) {
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(uuid);
            if (player != null) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }
}
