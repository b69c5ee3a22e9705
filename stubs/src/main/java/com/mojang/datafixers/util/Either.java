// Stand-in for DataFixerUpper's Either, written from the mod's own calls; not the real code.
package com.mojang.datafixers.util;

public abstract class Either<L, R> {
}
