// Stand-in for brigadier's LiteralArgumentBuilder, written from the mod's own calls; not the real code.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> {
}
