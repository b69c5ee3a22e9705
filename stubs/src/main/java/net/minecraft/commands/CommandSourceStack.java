// Stand-in for Minecraft's CommandSourceStack, written from the mod's own calls; not the real code.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

// Who runs a command: a player (null for the console), on a server and level, with a permission
// level. Messages go to the output the host gives (e.g. printed).
public class CommandSourceStack {
    private final ServerPlayer player;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final int permissionLevel;
    private final Consumer<Component> output;

    public CommandSourceStack(ServerPlayer player, MinecraftServer server, ServerLevel level, int permissionLevel, Consumer<Component> output) {
        this.player = player;
        this.server = server;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        output.accept(message.get());
    }

    public void sendFailure(Component message) {
        output.accept(message);
    }
}
