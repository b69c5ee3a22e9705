// Stand-in for brigadier's CommandSyntaxException, written from the mod's own calls; not the real code.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
}
