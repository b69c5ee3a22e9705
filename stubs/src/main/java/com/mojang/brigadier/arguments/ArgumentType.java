// Stand-in for brigadier's ArgumentType, written from the mod's own calls; not the real code.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
}
