package com.zenlatec.simplelogistics.content.group.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Client-side group cache.
 * - Stores ONLY this player's group information
 * - Also tracks which players are in ANY group
 */
public class ClientGroupCache {
    /**
     * This state is static for the whole client and only changes through the methods below.
     */
    private static String groupName = null;
    private static UUID groupOwner = null;
    private static Map<UUID, String> myGroupMembers = new HashMap<>();
    // ONLY stores UUIDs of players who are in SOME group
    // Does NOT store group names or membership details for other groups
    private static Set<UUID> playersInAnyGroup = new HashSet<>();

    /**
     * Update the cache with this player's group.
     *
     * @param name The group name
     * @param owner The group owner UUID
     * @param members Map of member UUID to name
     */
    public static void updateGroup(String name, UUID owner, Map<UUID, String> members) {
        groupName = name;
        groupOwner = owner;
        // The map is copied, so later edits to the caller's map do not reach the cache. A null map
        // throws NullPointerException.
        myGroupMembers = new HashMap<>(members);
    }

    /**
     * Check if the player is in a group.
     */
    public static boolean hasGroup() {
        // A group counts only when name, owner and at least one member are all set. An empty
        // member map reads as no group.
        return groupName != null && groupOwner != null && !myGroupMembers.isEmpty();
    }

    /**
     * Get the group name.
     */
    public static String getGroupName() {
        return groupName;
    }

    /**
     * Get the group owner UUID.
     */
    public static UUID getGroupOwner() {
        return groupOwner;
    }

    /**
     * Get the set of group member UUIDs.
     */
    public static Set<UUID> getMembers() {
        // This is a live view: removing from it changes the cache, and after the next updateGroup
        // it no longer reflects the cache.
        return myGroupMembers.keySet();
    }

    /**
     * Get a player's display name.
     */
    public static String getMemberName(UUID uuid) {
        return myGroupMembers.get(uuid);
    }

    /**
     * Get the map of group members.
     */
    public static Map<UUID, String> getGroupMembersMap() {
        // The internal map is returned, not a copy, so edits by callers change the cache.
        return myGroupMembers;
    }

    /**
     * Check if a player is in my group.
     */
    public static boolean isInMyGroup(UUID playerId) {
        return myGroupMembers.containsKey(playerId);
    }

    /**
     * Replace the set of players currently in ANY group.
     * ONLY stores UUIDs; does NOT store group names or membership info for other groups.
     */
    public static void setAllGroupedPlayers(java.util.List<UUID> groupedPlayerUuids) {
        // Duplicate UUIDs collapse into one entry.
        playersInAnyGroup = new HashSet<>(groupedPlayerUuids);
    }

    /**
     * Update whether a single player is in a group.
     *
     * @param playerUuid The player's UUID
     * @param isInGroup True if the player is in a group, false otherwise
     */
    public static void setPlayerGroupStatus(UUID playerUuid, boolean isInGroup) {
        if (isInGroup) {
            playersInAnyGroup.add(playerUuid);
        } else {
            playersInAnyGroup.remove(playerUuid);
        }
    }

    /**
     * Check if a player is in ANY group.
     */
    public static boolean isPlayerInAnyGroup(UUID playerId) {
        return playersInAnyGroup.contains(playerId);
    }
}
