// Stand-in for brigadier's StringArgumentType, written from the mod's own calls; not the real code.
package com.mojang.brigadier.arguments;

public class StringArgumentType implements com.mojang.brigadier.arguments.ArgumentType<String> {
}
