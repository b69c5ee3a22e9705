// Stand-in for brigadier's CommandSyntaxException, written from the mod's own calls; not the real code.
package com.mojang.brigadier.exceptions;

// Unknown or incomplete input, a bad argument, or a command that cannot run for this source.
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
