// Stand-in for brigadier's IntegerArgumentType, written from the mod's own calls; not the real code.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType implements com.mojang.brigadier.arguments.ArgumentType<Integer> {
}
