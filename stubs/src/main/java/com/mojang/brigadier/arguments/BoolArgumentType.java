// Stand-in for brigadier's BoolArgumentType, written from the mod's own calls; not the real code.
package com.mojang.brigadier.arguments;

public class BoolArgumentType implements com.mojang.brigadier.arguments.ArgumentType<Boolean> {
}
