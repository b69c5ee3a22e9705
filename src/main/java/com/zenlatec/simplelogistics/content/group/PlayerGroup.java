package com.zenlatec.simplelogistics.content.group;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * One group of players, kept by GroupManager. The owner is always one of the members.
 */
public class PlayerGroup {
    private final UUID groupId;
    private String name;
    private UUID owner;
    /**
     * Insertion order is kept, so when the owner leaves, ownership passes to the longest-standing
     * member.
     */
    private final Set<UUID> members = new LinkedHashSet<>();
    /**
     * Pending invites, saved with the group.
     */
    private final Set<UUID> invites = new HashSet<>();

    public PlayerGroup(UUID groupId, String name, UUID owner) {
        this.groupId = groupId;
        this.name = name;
        this.owner = owner;
        this.members.add(owner);
    }

    public PlayerGroup(CompoundTag tag) {
        this.groupId = tag.getUUID("GroupId");
        this.name = tag.getString("Name");
        this.owner = tag.getUUID("Owner");
        ListTag membersTag = tag.getList("Members", Tag.TAG_COMPOUND);
        for (int i = 0; i < membersTag.size(); i++) {
            this.members.add(membersTag.getCompound(i).getUUID("Id"));
        }
        // A save without the owner among the members still gets the owner back in.
        this.members.add(this.owner);
        ListTag invitesTag = tag.getList("Invites", Tag.TAG_COMPOUND);
        for (int i = 0; i < invitesTag.size(); i++) {
            this.invites.add(invitesTag.getCompound(i).getUUID("Id"));
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("GroupId", groupId);
        tag.putString("Name", name);
        tag.putUUID("Owner", owner);
        ListTag membersTag = new ListTag();
        for (UUID member : members) {
            CompoundTag memberTag = new CompoundTag();
            memberTag.putUUID("Id", member);
            membersTag.add(memberTag);
        }
        tag.put("Members", membersTag);
        ListTag invitesTag = new ListTag();
        for (UUID invite : invites) {
            CompoundTag inviteTag = new CompoundTag();
            inviteTag.putUUID("Id", invite);
            invitesTag.add(inviteTag);
        }
        tag.put("Invites", invitesTag);
        return tag;
    }

    public UUID getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UUID getOwner() {
        return owner;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    /**
     * The live member set; GroupManager reads it and copies it where it needs a snapshot.
     */
    public Set<UUID> getMembers() {
        return members;
    }

    public void addMember(UUID playerId) {
        members.add(playerId);
    }

    public void removeMember(UUID playerId) {
        members.remove(playerId);
    }

    public boolean isInvited(UUID playerId) {
        return invites.contains(playerId);
    }

    public void invite(UUID playerId) {
        invites.add(playerId);
    }

    public void removeInvite(UUID playerId) {
        invites.remove(playerId);
    }
}
