// Stand-in for DataFixerUpper's Either, written from the mod's own calls; not the real code.
package com.mojang.datafixers.util;

import java.util.function.Function;

public abstract class Either<L, R> {
    public abstract <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r);

    /**
     * Two eithers holding equal values are not equal in this stub, unlike DataFixerUpper, whose
     * Left and Right compare by their values.
     */
    public static <L, R> Either<L, R> left(L value) {
        return new Either<>() {
            @Override
            public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) {
                return l.apply(value);
            }
        };
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>() {
            @Override
            public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) {
                return r.apply(value);
            }
        };
    }
}
