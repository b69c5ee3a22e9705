/*
 * Opens the radar menu when a player clicks a radar block carried on a moving Create contraption.
 * On the server only, it reads the radar's settings from the block-entity NBT stored on the
 * contraption actor at the clicked local position. It turns away players who are neither the owner
 * nor in the owner's group. It then opens a RadarMenu through an anonymous MenuProvider, and
 * writes the same values in a fixed order into the extra data sent with the menu opening.
 */
package com.zenlatec.simplelogistics.content.compat.create;

import com.zenlatec.simplelogistics.content.group.GroupManager;
import com.zenlatec.simplelogistics.content.radar.RadarMenu;
import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.apache.commons.lang3.tuple.MutablePair;

public class RadarMovingInteraction extends MovingInteractionBehaviour {

    @Override
    public boolean handlePlayerInteraction(Player player, InteractionHand activeHand, BlockPos localPos, AbstractContraptionEntity contraptionEntity) {
        // On the client, or for a player that is not a ServerPlayer, nothing happens and the
        // method still returns true.
        if (!player.level().isClientSide && player instanceof ServerPlayer serverPlayer) {
            MutablePair<StructureTemplate.StructureBlockInfo, MovementContext> actor = contraptionEntity.getContraption().getActorAt(localPos);

            // If no actor sits at localPos, or it carries no block-entity data, no menu opens, but
            // the click is still reported as handled.
            if (actor != null && actor.getRight() != null && actor.getRight().blockEntityData != null) {
                CompoundTag nbt = actor.getRight().blockEntityData;

                // Missing keys read as false, 0 or an empty string, so a radar with no saved state
                // opens disabled, with radius 0 and a blank name.
                boolean enabled = nbt.getBoolean("Enabled");
                boolean suspended = nbt.getBoolean("Suspended");
                int radius = nbt.getInt("Radius");
                String name = nbt.getString("RadarName");
                // A missing id is replaced by a new random UUID on every click and is not written
                // back into the NBT, so repeated clicks on such a radar pass different ids.
                UUID radarId = nbt.hasUUID("RadarId") ? nbt.getUUID("RadarId") : UUID.randomUUID();

// --- CHECK PERMISSIONS ---
                if (nbt.hasUUID("Owner")) {
                    UUID owner = nbt.getUUID("Owner");
                    String ownerName = nbt.contains("OwnerName") ? nbt.getString("OwnerName") : "Unknown";

                    // If block has an owner and it's not Nil
                    if (!owner.equals(Util.NIL_UUID) && !owner.equals(serverPlayer.getUUID())) {
                        // Check if in same group
                        boolean isGroupMember = GroupManager.get(serverPlayer.server)
                                .areInSameGroup(owner, serverPlayer.getUUID());

                        if (!isGroupMember) {
                            // Send "Not Owner" message
                            serverPlayer.displayClientMessage(
                                    Component.translatable("message.simplelogistics.not_owner", ownerName)
                                            .withStyle(ChatFormatting.RED),
                                    true
                            );
                            // Returning true consumes the click, so the menu below is never
                            // reached for this player.
                            return true; // Block access
                        }
                    }
                }

                // The provider captures the values read above; createMenu passes the contraption
                // entity id and the local position so the menu can refer back to this radar on the
                // contraption.
                MenuProvider provider = new MenuProvider() {
                    @Override
                    public Component getDisplayName() {
                        return Component.translatable("block.simplelogistics.radar");
                    }

                    @Override
                    public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                        return new RadarMenu(id, contraptionEntity.getId(), localPos, radarId, enabled, suspended, radius, name);
                    }
                };

                // The cast selects the openMenu overload that takes a buffer writer. After a
                // leading true flag, the fields follow the same order as the RadarMenu constructor
                // arguments.
                serverPlayer.openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) buf -> {
                    buf.writeBoolean(true);
                    buf.writeInt(contraptionEntity.getId());
                    buf.writeBlockPos(localPos);
                    buf.writeUUID(radarId);
                    buf.writeBoolean(enabled);
                    buf.writeBoolean(suspended);
                    buf.writeInt(radius);
                    buf.writeUtf(name);
                });
            }
        }
        // Every path returns true, so Create treats any click on this actor as handled, even when
        // nothing opened.
        return true;
    }
}
