// Stand-in for DataFixerUpper (serialization)'s RecordCodecBuilder, written from the mod's own calls; not the real code.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder<O, F> {
}
