// Stand-in for brigadier's CommandDispatcher, written from the mod's own calls; not the real code.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true);

    // A second registration under the same root literal merges into the first.
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    // Parses the input (a leading '/' is allowed) along the tree, literals before arguments, and runs
    // the command of the node it ends on.
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input.startsWith("/") ? input.substring(1) : input);
        return execute(root, reader, source, new HashMap<>());
    }

    private int execute(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        if (node != root) {
            if (!reader.canRead()) {
                if (node.getCommand() == null) throw new CommandSyntaxException("Incomplete command: " + reader.getString());
                return node.getCommand().run(new CommandContext<>(source, arguments));
            }
            reader.skip(); // the space after the previous token
        }
        int start = reader.getCursor();
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        children.sort((a, b) -> Boolean.compare(b.isLiteral(), a.isLiteral()));
        CommandSyntaxException error = null;
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                if (!child.parse(reader, childArguments)) continue;
            } catch (CommandSyntaxException e) {
                error = e;
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') continue;
            return execute(child, reader, source, childArguments);
        }
        if (error != null) throw error;
        throw new CommandSyntaxException("Unknown or incomplete command at position " + start + ": " + reader.getString());
    }
}
