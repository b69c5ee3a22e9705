// Stand-in for brigadier's IntegerArgumentType, written from the mod's own calls; not the real code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.isDigit(reader.peek()) || reader.peek() == '-')) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        int value;
        try {
            // Empty text fails here as an invalid integer, where the real reader reports a missing
            // one. The real reader also reads '.', so "1.5" fails as a whole there.
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + text + "' at position " + start);
        }
        if (value < minimum || value > maximum) {
            throw new CommandSyntaxException("Integer must be between " + minimum + " and " + maximum + ", found " + value);
        }
        return value;
    }
}
