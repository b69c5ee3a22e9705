/*
 * Keeps the server's player groups as world saved data, stored under one key in the overworld's
 * data storage and reached through get. Two maps hold the state: groups by id, and a reverse index
 * from each player to their group id. Every change updates both maps and calls setDirty so the
 * data is saved. It then refreshes radar viewers and sends group and status packets to the
 * affected online players. load rebuilds the reverse index from each saved group's member list, so
 * save writes only the groups.
 */
package com.zenlatec.simplelogistics.content.group;

import com.zenlatec.simplelogistics.content.radar.RadarManager;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;

public class GroupManager extends SavedData {
    /**
     * Key under which the saved data is stored; groups saved under a different key would not be
     * loaded.
     */
    private static final String DATA_NAME = "simplelogistics_groups";

    private final Map<UUID, PlayerGroup> groupsById = new HashMap<>();
    /**
     * Reverse index from player to group id. It must agree with each group's member set, because
     * membership checks and lookups read this map rather than the groups.
     */
    private final Map<UUID, UUID> playerToGroupId = new HashMap<>();

    public GroupManager() { }

    /**
     * A player always counts as grouped with themself. Otherwise both players must map to the same
     * group id, so a player with no group (null group1) matches nobody else.
     */
    public boolean areInSameGroup(UUID player1, UUID player2) {
        if (player1.equals(player2)) return true;
        UUID group1 = playerToGroupId.get(player1);
        UUID group2 = playerToGroupId.get(player2);
        return group1 != null && group1.equals(group2);
    }

    /**
     * Returns null for a null player or on the client, since group data exists only in server
     * saved data. Otherwise it resolves player, then group id, then group.
     */
    public static PlayerGroup getGroup(Player player) {
        if (player == null || player.level().isClientSide) return null;
        GroupManager manager = get(player.getServer());
        UUID groupId = manager.playerToGroupId.get(player.getUUID());
        return groupId != null ? manager.groupsById.get(groupId) : null;
    }

    /**
     * In the grouped case this returns a fresh HashSet copy of the members. Otherwise it returns
     * an immutable one-element set holding only the player, so callers must not add to the result.
     */
    public Set<UUID> getGroupMembers(UUID playerId) {
        UUID groupId = playerToGroupId.get(playerId);
        if (groupId != null && groupsById.containsKey(groupId)) {
            return new HashSet<>(groupsById.get(groupId).getMembers());
        }
        return Set.of(playerId);
    }

    /**
     * The status goes to every connected client, not just group members, so every cache knows who
     * is grouped. A null server skips sending.
     */
    private void broadcastPlayerGroupStatus(UUID playerId, boolean hasGroup, MinecraftServer server) {
        if (server != null) {
            PacketDistributor.sendToAllPlayers(new UpdatePlayerGroupStatusPayload(playerId, hasGroup));
        }
    }

    /**
     * Snapshot of the index keys, which is every player that currently has a group.
     */
    public List<UUID> getAllGroupedPlayers() {
        return new ArrayList<>(playerToGroupId.keySet());
    }

    /**
     * Does nothing if the owner already has a group, so a player never belongs to two groups at
     * once. The new group gets a random id and is registered in both maps.
     */
    public void createGroup(ServerPlayer owner, String name) {
        UUID ownerId = owner.getUUID();
        if (playerToGroupId.containsKey(ownerId)) return;

        UUID groupId = UUID.randomUUID();
        PlayerGroup newGroup = new PlayerGroup(groupId, name, ownerId);
        groupsById.put(groupId, newGroup);
        playerToGroupId.put(ownerId, groupId);

        // State and setDirty come first, so the radar and client syncs that follow read the new
        // group.
        setDirty();
        RadarManager.get(owner.serverLevel()).syncToAllViewers(owner.server);
        syncGroupToPlayer(owner);
        broadcastPlayerGroupStatus(ownerId, true, owner.server);
    }

    /**
     * Builds a member-id to display-name map and sends it to this one player only. A player
     * without a group gets empty optionals and an empty map, which clears their client view.
     */
    public void syncGroupToPlayer(ServerPlayer player) {
        UUID groupId = playerToGroupId.get(player.getUUID());

        if (groupId != null && groupsById.containsKey(groupId)) {
            PlayerGroup group = groupsById.get(groupId);
            Map<UUID, String> membersMap = new HashMap<>();

            for (UUID memberId : group.getMembers()) {
                // Kept when the member is neither online nor in the server's profile cache.
                String name = "Unknown";

                // 1. Try Player List (online members)
                ServerPlayer p = player.server.getPlayerList().getPlayer(memberId);
                if (p != null) {
                    name = p.getGameProfile().getName();
                } else {
                    // 2. Fallback to Profile Cache (offline members)
                    Optional<GameProfile> profile = player.server.getProfileCache().get(memberId);
                    if (profile.isPresent()) {
                        name = profile.get().getName();
                    }
                }
                membersMap.put(memberId, name);
            }
            PacketDistributor.sendToPlayer(player,
                    new SyncPlayerGroupPayload(Optional.of(group.getName()), Optional.of(group.getOwner()), membersMap));
        } else {
            PacketDistributor.sendToPlayer(player,
                    new SyncPlayerGroupPayload(Optional.empty(), Optional.empty(), new HashMap<>()));
        }
    }

    public boolean joinGroup(ServerPlayer player, PlayerGroup group) {
        UUID playerId = player.getUUID();
        // Fails with no changes if the player already has a group or holds no invite to this one.
        // On success the invite is consumed before the player is added and indexed.
        if (playerToGroupId.containsKey(playerId) || !group.isInvited(playerId)) return false;

        group.removeInvite(playerId);
        group.addMember(playerId);
        playerToGroupId.put(playerId, group.getGroupId());
        setDirty();

        RadarManager.get(player.serverLevel()).syncToAllViewers(player.server);

        // Every online member, including the newcomer, gets the refreshed member list.
        for (UUID memberId : group.getMembers()) {
            ServerPlayer p = player.server.getPlayerList().getPlayer(memberId);
            if (p != null) syncGroupToPlayer(p);
        }

        broadcastPlayerGroupStatus(playerId, true, player.server);
        // Called last, once the index already lists the player in the group.
        RadarManager.get(player.serverLevel()).enforcePlayerLimit(player.server, playerId);

        return true;
    }

    /**
     * Returns false only when the player has no group id. If the id maps to no group, the index
     * entry stays and true is still returned.
     */
    public boolean removePlayer(UUID playerId, MinecraftServer server) {
        UUID groupId = playerToGroupId.get(playerId);
        if (groupId == null) return false;

        PlayerGroup group = groupsById.get(groupId);
        if (group != null) {
            // Captured before removal, so the leaver also gets the UI check and an (empty) group
            // sync.
            Set<UUID> affectedPlayers = new HashSet<>(group.getMembers());
            affectedPlayers.add(playerId);

            group.removeMember(playerId);
            playerToGroupId.remove(playerId);

            // When the owner leaves, an empty group is deleted; otherwise ownership passes to
            // whichever member the set iterator yields first. For example, owner A leaving {A, B}
            // makes B the owner.
            if (group.getOwner().equals(playerId)) {
                if (group.getMembers().isEmpty()) {
                    groupsById.remove(groupId);
                } else {
                    UUID newOwner = group.getMembers().iterator().next();
                    group.setOwner(newOwner);
                }
            }
            setDirty();

            if (server != null) {
                // Radar data is read from the overworld here, whereas the other methods use the
                // acting player's level.
                RadarManager radarManager = RadarManager.get(server.overworld());
                radarManager.syncToAllViewers(server);

                for (UUID affectedId : affectedPlayers) {
                    ServerPlayer affectedPlayer = server.getPlayerList().getPlayer(affectedId);
                    if (affectedPlayer != null) {
                        // Runs after the membership change, so access is rechecked against the
                        // updated groups.
                        checkAndCloseUI(affectedPlayer);
                        syncGroupToPlayer(affectedPlayer);
                    }
                }

                broadcastPlayerGroupStatus(playerId, false, server);

                // The limit is enforced for the leaver and, through one remaining member, for the
                // group they left.
                radarManager.enforcePlayerLimit(server, playerId);
                if (!group.getMembers().isEmpty()) {
                    // Also enforce the limit for one of the remaining members
                    radarManager.enforcePlayerLimit(server, group.getMembers().iterator().next());
                }
            }
        }
        return true;
    }

    public void kickPlayer(ServerPlayer owner, UUID targetId) {
        PlayerGroup group = getGroup(owner);
        // Only the owner may kick, only a current member can be kicked, and the owner cannot kick
        // themself.
        if (group == null || !group.getOwner().equals(owner.getUUID())) return;
        if (!group.getMembers().contains(targetId)) return;
        if (owner.getUUID().equals(targetId)) return;

        // Name read beforehand for the message sent to the kicked player if they are online.
        String groupName = group.getName();
        removePlayer(targetId, owner.server);

        ServerPlayer target = owner.server.getPlayerList().getPlayer(targetId);
        if (target != null) {
            target.sendSystemMessage(Component.translatable("message.simplelogistics.kicked_from_group", groupName)
                    .withStyle(ChatFormatting.RED));
        }
    }

    /**
     * Only the current owner can hand over leadership, and only to a member; the old owner stays a
     * member.
     */
    public void makeLeader(ServerPlayer owner, UUID targetId) {
        PlayerGroup group = getGroup(owner);
        if (group == null || !group.getOwner().equals(owner.getUUID())) return;
        if (!group.getMembers().contains(targetId)) return;

        group.setOwner(targetId);
        setDirty();

        RadarManager.get(owner.serverLevel()).syncToAllViewers(owner.server);
        for (UUID memberId : group.getMembers()) {
            ServerPlayer p = owner.server.getPlayerList().getPlayer(memberId);
            if (p != null) syncGroupToPlayer(p);
        }
    }

    public void renameGroup(ServerPlayer owner, String newName) {
        PlayerGroup group = getGroup(owner);
        // Owner-only; the new name is stored and synced without any check on its content.
        if (group == null || !group.getOwner().equals(owner.getUUID())) return;

        group.setName(newName);
        setDirty();

        RadarManager.get(owner.serverLevel()).syncToAllViewers(owner.server);
        for (UUID memberId : group.getMembers()) {
            ServerPlayer p = owner.server.getPlayerList().getPlayer(memberId);
            if (p != null) syncGroupToPlayer(p);
        }
    }

    /**
     * Only menus implementing IOwnedMenu, with a position whose block entity is an
     * OwnedBlockEntity the player can no longer access, are closed; other menus stay open.
     */
    private void checkAndCloseUI(ServerPlayer player) {
        if (player.containerMenu instanceof IOwnedMenu ownedMenu) {
            BlockPos posToCheck = ownedMenu.getBlockPos();
            if (posToCheck != null) {
                BlockEntity be = player.level().getBlockEntity(posToCheck);
                if (be instanceof OwnedBlockEntity ownedBe && !ownedBe.canAccess(player)) {
                    player.closeContainer();
                }
            }
        }
    }

    public boolean leaveGroup(ServerPlayer player) {
        // Leaving uses the same path as kicking, including owner handoff and group deletion.
        return removePlayer(player.getUUID(), player.server);
    }

    public static GroupManager get(MinecraftServer server) {
        // computeIfAbsent returns the cached instance, loads saved data with load, or creates an
        // empty manager. The null third argument means no data fixer type.
        SavedData.Factory<GroupManager> factory = new SavedData.Factory<>(
                GroupManager::new,
                GroupManager::load,
                null
        );

        return server.overworld().getDataStorage().computeIfAbsent(
                factory,
                DATA_NAME
        );
    }

    /**
     * Each saved group is registered and each of its members is indexed to it. A player listed in
     * two saved groups ends up indexed to the later one.
     */
    public static GroupManager load(CompoundTag tag, HolderLookup.Provider registries) {
        GroupManager manager = new GroupManager();
        ListTag groupsList = tag.getList("Groups", Tag.TAG_COMPOUND);
        for (int i = 0; i < groupsList.size(); i++) {
            PlayerGroup group = new PlayerGroup(groupsList.getCompound(i));
            manager.groupsById.put(group.getGroupId(), group);
            for (UUID member : group.getMembers()) {
                manager.playerToGroupId.put(member, group.getGroupId());
            }
        }
        return manager;
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag groupsList = new ListTag();
        for (PlayerGroup group : groupsById.values()) groupsList.add(group.save());
        tag.put("Groups", groupsList);
        return tag;
    }
}
