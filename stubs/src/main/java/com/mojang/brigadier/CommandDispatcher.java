// Stand-in for brigadier's CommandDispatcher, written from the mod's own calls; not the real code.
package com.mojang.brigadier;

public class CommandDispatcher<S> {
}
