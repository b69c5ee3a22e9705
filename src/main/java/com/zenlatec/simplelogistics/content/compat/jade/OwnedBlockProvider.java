/*
 * Shows the owner's name in the Jade tooltip of owned blocks. On the server, "OwnerName" is
 * written into the tooltip data only when the block entity has a non-nil owner and a non-empty
 * stored name. On the client, an "Owner: name" line is added only when that key is present, so
 * unowned blocks show no line.
 */
package com.zenlatec.simplelogistics.content.compat.jade;

import com.zenlatec.simplelogistics.content.group.OwnedBlockEntity;

import net.minecraft.Util;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

public enum OwnedBlockProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;

    /**
     * This id names the provider in Jade, and both the client and server halves of this enum share
     * it.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("simplelogistics", "owned_block");

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        CompoundTag serverData = accessor.getServerData();

        // The key is absent for unowned blocks, for blocks with no stored name, and before server
        // data arrives; in each case no line is added.
        if (serverData.contains("OwnerName")) {
            String ownerName = serverData.getString("OwnerName");
            // Formats as "Owner: Name"
            Component ownerComponent = Component.translatable("gui.simplelogistics.owner")
                    .append(": ")
                    .append(Component.literal(ownerName));

            tooltip.add(ownerComponent);
        }
    }

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        // Block entities that are not OwnedBlockEntity add nothing, so the key stays absent.
        if (accessor.getBlockEntity() instanceof OwnedBlockEntity be) {
            if (!be.getOwner().equals(Util.NIL_UUID)) {
                String ownerName = be.getOwnerName();

                // A null or empty name is skipped rather than written, so the tooltip shows no
                // line instead of a blank "Owner: " line.
                if (ownerName != null && !ownerName.isEmpty()) {
                    data.putString("OwnerName", ownerName);
                }
            }
        }
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }
}
