// Stand-in for Minecraft's ClientPacketListener, written from the mod's own calls; not the real code.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

// The client's connection: here only the list of online players it has heard of.
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    public Collection<PlayerInfo> getOnlinePlayers() {
        return playerInfoMap.values();
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }

    // The host keeps it to the server's players, as the game's player info updates do.
    public void setPlayers(Collection<GameProfile> profiles) {
        playerInfoMap.keySet().removeIf(id -> profiles.stream().noneMatch(p -> p.getId().equals(id)));
        for (GameProfile profile : profiles) playerInfoMap.computeIfAbsent(profile.getId(), id -> new PlayerInfo(profile));
    }
}
