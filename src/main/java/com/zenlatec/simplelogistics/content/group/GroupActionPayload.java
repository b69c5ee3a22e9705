/*
 * Carries a client's group-management request to the server and applies it there. The codec writes
 * an action code, an optional name and a UUID list in that order. handle dispatches on the code to
 * GroupManager once the work is queued, and acts only when the sender is a ServerPlayer. Invites
 * are vetted and announced here, while the other actions hand off to the manager.
 */
package com.zenlatec.simplelogistics.content.group;

import com.zenlatec.simplelogistics.SimpleLogistics;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GroupActionPayload(int action, Optional<String> groupName, List<UUID> players) implements CustomPacketPayload {
    // action: 0=create, 1=leave, 2=invite batch, 3=kick, 4=promote, 5=rename
    
    public static final Type<GroupActionPayload> TYPE = new Type<>(SimpleLogistics.getRL("group_action"));
    
    /**
     * Field order here is the wire order: an int action, then a presence flag plus a UTF-8 string,
     * then a length-prefixed UUID list. Both sides must share this order, and the final
     * constructor reference rebuilds the record from the three values in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, GroupActionPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.INT, GroupActionPayload::action,
        ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8), GroupActionPayload::groupName,
        UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()), GroupActionPayload::players,
        GroupActionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final GroupActionPayload payload, final IPayloadContext context) {
        // enqueueWork defers the body to the main server thread, so GroupManager and the player
        // list are not touched from the network thread.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                GroupManager manager = GroupManager.get(player.server);
                // Codes outside 0 to 5 match no branch and do nothing; create and rename are
                // skipped when no name was sent.
                if (payload.action() == 0) {
                    payload.groupName().ifPresent(s -> manager.createGroup(player, s));
                } else if (payload.action() == 1) {
                    manager.leaveGroup(player);
                } else if (payload.action() == 2) { // Invite Players
                    var group = GroupManager.getGroup(player);
                    // Only the owner of an existing group may invite here; unlike the chat
                    // command, no group is created for a sender who has none.
                    if (group != null && group.getOwner().equals(player.getUUID())) {
                        for (UUID targetUuid : payload.players()) {
                            ServerPlayer target = player.server.getPlayerList().getPlayer(targetUuid);
                            // A target is skipped if offline, already a member, already invited,
                            // or in any group. Because the invite is recorded before the next UUID
                            // is checked, a batch containing duplicates invites each player once.
                            if (target != null && !group.getMembers().contains(targetUuid) && !group.isInvited(targetUuid) && GroupManager.getGroup(target) == null) {
                                group.invite(targetUuid);
                                manager.setDirty();
                                // The clickable text runs the accept subcommand with the inviter's
                                // name, which that command resolves to the inviting player.
                                var joinBtn = Component.translatable("message.simplelogistics.click_to_join")
                                    .withStyle(s -> s.withColor(ChatFormatting.GREEN).withUnderlined(true)
                                    .withClickEvent(new net.minecraft.network.chat.ClickEvent(net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND, "/simplelogistics group accept " + player.getName().getString())));
                                target.sendSystemMessage(Component.translatable("message.simplelogistics.invite_received", player.getName().getString())
                                    .withStyle(ChatFormatting.YELLOW)
                                    .append(Component.literal(" ")).append(joinBtn));
                            }
                        }
                    }
                } else if (payload.action() == 3) { // Kick
                    // Kick and promote use only the first UUID; an empty list is ignored instead
                    // of throwing.
                    if (!payload.players().isEmpty()) manager.kickPlayer(player, payload.players().getFirst());
                } else if (payload.action() == 4) { // Promote
                    if (!payload.players().isEmpty()) manager.makeLeader(player, payload.players().getFirst());
                } else if (payload.action() == 5) { // Rename
                    payload.groupName().ifPresent(s -> manager.renameGroup(player, s));
                }
            }
        });
    }
}
