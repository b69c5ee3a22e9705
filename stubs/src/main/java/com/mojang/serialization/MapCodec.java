// Stand-in for DataFixerUpper (serialization)'s MapCodec, written from the mod's own calls; not the real code.
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
