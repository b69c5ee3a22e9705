/*
 * Registers the /simplelogistics group command tree and implements each subcommand against
 * GroupManager and PlayerGroup. Brigadier routes create, leave, members, invite, kick and accept
 * to private handlers. Each handler checks the caller's group state, sends a red failure or
 * colored success message, and returns 1 on success or 0 otherwise. Invite and kick also offer tab
 * suggestions, drawn from online players or from group members. An invite records the target on
 * the group and sends a clickable message that runs accept, which joins only while that invite is
 * still recorded.
 */
package com.zenlatec.simplelogistics.content.group;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

public class GroupCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // create takes an optional greedy name that may contain spaces; without it the handler
        // gets null and picks a default. invite and kick take a single-word name.
        dispatcher.register(Commands.literal("simplelogistics")
            .then(Commands.literal("group")
                .then(Commands.literal("create")
                    .executes(ctx -> createGroup(ctx.getSource(), null))
                    .then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(ctx -> createGroup(ctx.getSource(), StringArgumentType.getString(ctx, "name")))
                    )
                )
                .then(Commands.literal("leave")
                    .executes(ctx -> leaveGroup(ctx.getSource()))
                )
                .then(Commands.literal("members")
                    .executes(ctx -> listMembers(ctx.getSource()))
                )
                .then(Commands.literal("invite")
                .then(Commands.argument("playerName", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        // Suggestions need a player source; the console or a command block gets an
                        // empty list.
                        ServerPlayer sender = ctx.getSource().getPlayer();
                        if (sender == null) return builder.buildFuture();
                        
                        PlayerGroup group = GroupManager.getGroup(sender);
                        
                        // A member who is not the owner gets no suggestions, while a player with
                        // no group still gets them because invitePlayer creates a group first.
                        if (group != null && !group.getOwner().equals(sender.getUUID())) {
                            return builder.buildFuture();
                        }

                        List<String> suggestions = playerNames(ctx, sender, group);

                        return SharedSuggestionProvider.suggest(suggestions, builder);
                    })
                    .executes(ctx -> invitePlayer(ctx.getSource(), StringArgumentType.getString(ctx, "playerName")))
                ))
                .then(Commands.literal("kick")
                .then(Commands.argument("playerName", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        ServerPlayer sender = ctx.getSource().getPlayer();
                        if (sender == null) return builder.buildFuture();
                        PlayerGroup group = GroupManager.getGroup(sender);
                        if (group != null && group.getOwner().equals(sender.getUUID())) {
                            List<String> memberNames = new ArrayList<>();
                            for (UUID uuid : group.getMembers()) {
                                if (uuid.equals(sender.getUUID())) continue;
                                // Names come from the profile cache, so members it has no entry
                                // for are left out, as is the sender.
                                ctx.getSource().getServer().getProfileCache().get(uuid).ifPresent(p -> memberNames.add(p.getName()));
                            }
                            return SharedSuggestionProvider.suggest(memberNames, builder);
                        }
                        return builder.buildFuture();
                    })
                    .executes(ctx -> kickPlayer(ctx.getSource(), StringArgumentType.getString(ctx, "playerName")))
                ))
                .then(Commands.literal("accept")
                .then(Commands.argument("inviter", EntityArgument.player())
                    .executes(ctx -> acceptGroup(ctx.getSource(), EntityArgument.getPlayer(ctx, "inviter")))
                ))
            )
        );
    }

    /**
     * Collects online players other than the sender who are not members of the given group; when
     * group is null, only the sender is excluded.
     */
    private static @NotNull List<String> playerNames(CommandContext<CommandSourceStack> ctx, ServerPlayer sender, PlayerGroup group) {
        List<String> suggestions = new ArrayList<>();
        for (ServerPlayer p : ctx.getSource().getServer().getPlayerList().getPlayers()) {
            if (p.getUUID().equals(sender.getUUID())) continue;
            if (group != null && group.getMembers().contains(p.getUUID())) continue;
            suggestions.add(p.getGameProfile().getName());
        }
        return suggestions;
    }

    private static int createGroup(CommandSourceStack source, String customName) {
        try {
            // getPlayerOrException throws when the source is not a player; the catch below turns
            // that into a red message with the exception text or, if it has none, its class name.
            ServerPlayer player = source.getPlayerOrException();
            GroupManager manager = GroupManager.get(player.getServer());
            
            // Being in any group blocks creation, so a player belongs to at most one group through
            // this path.
            if (GroupManager.getGroup(player) != null) {
                source.sendFailure(Component.translatable("message.simplelogistics.already_in_group").withStyle(ChatFormatting.RED));
                return 0;
            }

            // For a player named Alex who gave no name, the group becomes "Alex's Group".
            String groupName = customName != null ? customName : player.getName().getString() + "'s Group";
            manager.createGroup(player, groupName);
            source.sendSuccess(() -> Component.translatable("message.simplelogistics.group_created", groupName).withStyle(ChatFormatting.GREEN), false);
            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.literal(e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()).withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    private static int leaveGroup(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            GroupManager manager = GroupManager.get(player.getServer());
            
            // leaveGroup's boolean picks the reply; false is reported as not being in a group.
            if (manager.leaveGroup(player)) {
                source.sendSuccess(() -> Component.translatable("message.simplelogistics.group_left").withStyle(ChatFormatting.YELLOW), false);
                return 1;
            } else {
                source.sendFailure(Component.translatable("message.simplelogistics.no_group").withStyle(ChatFormatting.RED));
                return 0;
            }
        } catch (Exception e) {
            source.sendFailure(Component.literal(e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()).withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    private static int listMembers(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PlayerGroup group = GroupManager.getGroup(player);
            if (group == null) {
                source.sendFailure(Component.translatable("message.simplelogistics.no_group").withStyle(ChatFormatting.RED));
                return 0;
            }

            source.sendSuccess(() -> Component.literal("=== " + group.getName() + " ===").withStyle(ChatFormatting.AQUA), false);
            
            // Each member gets one line. The owner is gold whether online or not, and other
            // members are white when online and gray with an Offline tag when offline.
            for (UUID uuid : group.getMembers()) {
                boolean isOnline = player.getServer().getPlayerList().getPlayer(uuid) != null;
                boolean isOwner = group.getOwner().equals(uuid);
                // Falls back to the raw UUID string when the profile cache has no entry.
                String name = player.getServer().getProfileCache().get(uuid)
                    .map(GameProfile::getName)
                    .orElse(uuid.toString());
                
                String role = isOwner ? " [Leader]" : "";
                ChatFormatting color = isOwner ? ChatFormatting.GOLD : (isOnline ? ChatFormatting.WHITE : ChatFormatting.GRAY);
                String status = isOnline ? "" : " [Offline]";

                source.sendSuccess(() -> Component.literal("- " + name + role + status).withStyle(color), false);
            }
            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.literal(e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()).withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    private static int invitePlayer(CommandSourceStack source, String targetName) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PlayerGroup group = GroupManager.getGroup(player);

            // Non-owners are rejected first; a player with no group passes this check and gets one
            // created below.
            if (group != null && !group.getOwner().equals(player.getUUID())) {
                source.sendFailure(Component.translatable("message.simplelogistics.only_leader_invite").withStyle(ChatFormatting.RED));
                return 0;
            }

            if (group == null) {
                String groupName = player.getName().getString() + "'s Group";
                GroupManager.get(player.getServer()).createGroup(player, groupName);
                // The group is fetched again after creation and dereferenced below, so this path
                // relies on createGroup making the player findable by getGroup.
                group = GroupManager.getGroup(player);
                final String finalGroupName = groupName;
                source.sendSuccess(() -> Component.translatable("message.simplelogistics.group_created", finalGroupName).withStyle(ChatFormatting.GREEN), false);
            }

            // Only online players can be found, so an offline name fails here.
            ServerPlayer target = player.getServer().getPlayerList().getPlayerByName(targetName);
            if (target == null) {
                source.sendFailure(Component.translatable("message.simplelogistics.player_not_found", targetName).withStyle(ChatFormatting.RED));
                return 0;
            }

            // A member is also in a group, so this check must precede the other-group check to
            // report the right reason. After it, the first failing check decides the message.
            if (group.getMembers().contains(target.getUUID())) {
                source.sendFailure(Component.translatable("message.simplelogistics.already_member").withStyle(ChatFormatting.RED));
                return 0;
            }

            if (GroupManager.getGroup(target) != null) {
                source.sendFailure(Component.translatable("message.simplelogistics.target_already_in_group", target.getName().getString()).withStyle(ChatFormatting.RED));
                return 0;
            }

            if (group.isInvited(target.getUUID())) {
                source.sendFailure(Component.translatable("message.simplelogistics.already_invited", target.getName().getString()).withStyle(ChatFormatting.RED));
                return 0;
            }

            // The invite is stored on the group object directly, so the manager is flagged with
            // setDirty separately.
            group.invite(target.getUUID());
            GroupManager.get(player.getServer()).setDirty();
            source.sendSuccess(() -> Component.translatable("message.simplelogistics.invite_sent", target.getName().getString()).withStyle(ChatFormatting.GREEN), false);

            var joinBtn = Component.translatable("message.simplelogistics.click_to_join")
                .withStyle(s -> s.withColor(ChatFormatting.GREEN).withUnderlined(true)
                .withClickEvent(new net.minecraft.network.chat.ClickEvent(net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND, "/simplelogistics group accept " + player.getName().getString())));

            target.sendSystemMessage(Component.translatable("message.simplelogistics.invite_received", player.getName().getString())
                .withStyle(ChatFormatting.YELLOW)
                .append(Component.literal(" ")).append(joinBtn));

            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.literal(e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()).withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    private static int kickPlayer(CommandSourceStack source, String targetName) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PlayerGroup group = GroupManager.getGroup(player);

            // Only the owner may kick; a caller with no group gets the same message.
            if (group == null || !group.getOwner().equals(player.getUUID())) {
                source.sendFailure(Component.translatable("message.simplelogistics.only_leader_kick").withStyle(ChatFormatting.RED));
                return 0;
            }

            UUID targetUuid = null;
            // Matches the name case-insensitively against the cached profiles of members and stops
            // at the first hit; a member missing from the profile cache cannot be kicked by name.
            for (UUID uuid : group.getMembers()) {
                Optional<GameProfile> profile = player.getServer().getProfileCache().get(uuid);
                if (profile.isPresent() && profile.get().getName().equalsIgnoreCase(targetName)) {
                    targetUuid = uuid;
                    break;
                }
            }

            if (targetUuid == null) {
                source.sendFailure(Component.translatable("message.simplelogistics.player_not_in_group", targetName).withStyle(ChatFormatting.RED));
                return 0;
            }

            // Self-kick is checked after the lookup, because the owner is in the member list and
            // can match the name.
            if (targetUuid.equals(player.getUUID())) {
                source.sendFailure(Component.translatable("message.simplelogistics.cannot_kick_self").withStyle(ChatFormatting.RED));
                return 0;
            }

            GroupManager.get(player.getServer()).kickPlayer(player, targetUuid);
            source.sendSuccess(() -> Component.translatable("message.simplelogistics.player_kicked", targetName).withStyle(ChatFormatting.YELLOW), false);
            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.literal(e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()).withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    private static int acceptGroup(CommandSourceStack source, ServerPlayer inviter) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            
            // Uses the inviter's current group: if the inviter has since left, this is null; if
            // they moved, the invite check below runs against their new group.
            PlayerGroup targetGroup = GroupManager.getGroup(inviter);
            if (targetGroup == null) {
                source.sendFailure(Component.translatable("message.simplelogistics.group_no_longer_exists").withStyle(ChatFormatting.RED));
                return 0;
            }

            PlayerGroup currentPlayerGroup = GroupManager.getGroup(player);
            if (currentPlayerGroup != null) {
                // Comparing group IDs tells being in this group apart from being in another one;
                // both cases refuse.
                if (currentPlayerGroup.getGroupId().equals(targetGroup.getGroupId())) {
                    source.sendFailure(Component.translatable("message.simplelogistics.already_in_this_group").withStyle(ChatFormatting.RED));
                } else {
                    source.sendFailure(Component.translatable("message.simplelogistics.already_in_group").withStyle(ChatFormatting.RED));
                }
                return 0;
            }

            // Accepting requires an invite recorded on that group, so running the command without
            // one fails here.
            if (!targetGroup.isInvited(player.getUUID())) {
                source.sendFailure(Component.translatable("message.simplelogistics.no_invite_found").withStyle(ChatFormatting.RED));
                return 0;
            }

            // joinGroup's boolean picks the reply; false gets a generic failure message.
            if (GroupManager.get(player.getServer()).joinGroup(player, targetGroup)) {
                source.sendSuccess(() -> Component.translatable("message.simplelogistics.joined_group", targetGroup.getName()).withStyle(ChatFormatting.GREEN), false);
                return 1;
            } else {
                source.sendFailure(Component.translatable("message.simplelogistics.join_failed_generic").withStyle(ChatFormatting.RED));
                return 0;
            }
        } catch (Exception e) {
            source.sendFailure(Component.literal(e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()).withStyle(ChatFormatting.RED));
            return 0;
        }
    }
}
