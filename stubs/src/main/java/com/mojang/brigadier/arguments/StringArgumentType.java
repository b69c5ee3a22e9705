// Stand-in for brigadier's StringArgumentType, written from the mod's own calls; not the real code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private enum Kind { WORD, STRING, GREEDY }

    private final Kind kind;

    private StringArgumentType(Kind kind) {
        this.kind = kind;
    }

    public static StringArgumentType word() { return new StringArgumentType(Kind.WORD); }
    public static StringArgumentType string() { return new StringArgumentType(Kind.STRING); }
    public static StringArgumentType greedyString() { return new StringArgumentType(Kind.GREEDY); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String value;
        if (kind == Kind.GREEDY) {
            value = reader.getRemaining();
            reader.setCursor(reader.getString().length());
        } else if (kind == Kind.STRING && reader.canRead() && reader.peek() == '"') {
            return readQuoted(reader);
        } else {
            value = reader.readUnquotedString();
        }
        if (value.isEmpty()) throw new CommandSyntaxException("Expected a string at position " + reader.getCursor());
        return value;
    }

    // "..." with \" and \\ escapes.
    private static String readQuoted(StringReader reader) throws CommandSyntaxException {
        reader.skip();
        StringBuilder sb = new StringBuilder();
        while (reader.canRead()) {
            char c = reader.peek();
            reader.skip();
            if (c == '"') return sb.toString();
            if (c == '\\' && reader.canRead()) {
                c = reader.peek();
                reader.skip();
            }
            sb.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string");
    }
}
