package com.zenlatec.simplelogistics.content.group;

import com.zenlatec.simplelogistics.content.group.client.ClientGroupCache;

import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity with an owner. The owner and the members of the owner's group may use it; an owner
 * of NIL_UUID means nobody owns it and everyone may.
 */
public abstract class OwnedBlockEntity extends BlockEntity {
    private UUID owner = Util.NIL_UUID;
    /**
     * Kept for display only (Jade, bullet kill messages). Empty when unknown.
     */
    private String ownerName = "";

    public OwnedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public UUID getOwner() {
        return owner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    /**
     * The name is taken from the owner while they are in this level, as when placing the block.
     * Otherwise the stored name is kept for the same owner and cleared for a new one.
     */
    public void setOwner(UUID newOwner) {
        if (!newOwner.equals(this.owner)) this.ownerName = "";
        this.owner = newOwner;
        Player player = level != null ? level.getPlayerByUUID(newOwner) : null;
        if (player != null) this.ownerName = player.getGameProfile().getName();
        setChanged();
    }

    /**
     * On the server the group comes from GroupManager. On the client only the local player's own
     * group is known, which is enough because the client only asks about the local player.
     */
    public boolean canAccess(Player player) {
        if (owner.equals(Util.NIL_UUID) || owner.equals(player.getUUID())) return true;
        if (player.level().isClientSide) return ClientGroupCache.isInMyGroup(owner);
        return player.getServer() != null && GroupManager.get(player.getServer()).areInSameGroup(owner, player.getUUID());
    }

    /**
     * The keys "Owner" and "OwnerName" are also read from saved block data by the Create compat
     * code, so they must not change.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putUUID("Owner", owner);
        if (!ownerName.isEmpty()) tag.putString("OwnerName", ownerName);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
        ownerName = tag.getString("OwnerName");
    }
}
