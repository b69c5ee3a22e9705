// Stand-in for brigadier's CommandContext, written from the mod's own calls; not the real code.
package com.mojang.brigadier.context;

public class CommandContext<S> {
}
