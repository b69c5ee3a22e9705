// Stand-in for DataFixerUpper (serialization)'s Codec, written from the mod's own calls; not the real code.
package com.mojang.serialization;

public interface Codec<A> {
}
