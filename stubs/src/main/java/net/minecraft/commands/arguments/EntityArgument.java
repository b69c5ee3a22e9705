// Stand-in for Minecraft's EntityArgument, written from the mod's own calls; not the real code.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

// A player argument: a player name, looked up among the server's players when the command runs.
public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(playerName);
        if (player == null) throw new CommandSyntaxException("No player was found: " + playerName);
        return player;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String playerName = reader.readUnquotedString();
        if (playerName.isEmpty()) throw new CommandSyntaxException("Expected a player name at position " + reader.getCursor());
        return playerName;
    }
}
