// Stand-in for brigadier's ArgumentType, written from the mod's own calls; not the real code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    // Reads one argument at the reader's cursor.
    T parse(StringReader reader) throws CommandSyntaxException;
}
