// Stand-in for brigadier's BoolArgumentType, written from the mod's own calls; not the real code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class BoolArgumentType implements ArgumentType<Boolean> {
    public static BoolArgumentType bool() { return new BoolArgumentType(); }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    @Override
    public Boolean parse(StringReader reader) throws CommandSyntaxException {
        String text = reader.readUnquotedString();
        if (text.equals("true")) return true;
        if (text.equals("false")) return false;
        // Empty input fails here too; the real reader throws a separate expected-bool error for
        // it.
        throw new CommandSyntaxException("Invalid boolean '" + text + "', expected true or false");
    }
}
