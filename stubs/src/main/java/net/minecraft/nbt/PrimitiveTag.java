// Stand-in for Minecraft's numeric and array tags (ByteTag, IntTag, LongArrayTag...), written from the
// mod's own calls; not the real code. One class keyed by the NBT type id.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

final class PrimitiveTag implements Tag {
    final byte id;
    final Object value; // Byte, Integer, Long, Float, Double, byte[], int[] or long[]

    PrimitiveTag(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    Number number() {
        return value instanceof Number n ? n : 0;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (value) {
            case Byte b -> out.writeByte(b);
            case Integer i -> out.writeInt(i);
            case Long l -> out.writeLong(l);
            case Float f -> out.writeFloat(f);
            case Double d -> out.writeDouble(d);
            case byte[] a -> { out.writeInt(a.length); out.write(a); }
            case int[] a -> { out.writeInt(a.length); for (int v : a) out.writeInt(v); }
            case long[] a -> { out.writeInt(a.length); for (long v : a) out.writeLong(v); }
            default -> throw new IOException("Unknown tag value " + value);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PrimitiveTag p && p.id == id && Arrays.deepEquals(new Object[]{value}, new Object[]{p.value});
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[]{value});
    }

    @Override
    public String getAsString() {
        // A number reads without its type suffix here (a byte 5 gives "5"); Minecraft's numeric
        // tags give their SNBT form, such as "5b".
        return value instanceof Number ? value.toString() : toString();
    }

    @Override
    public String toString() {
        return switch (value) {
            case Byte b -> b + "b";
            case Integer i -> i.toString();
            case Long l -> l + "L";
            case Float f -> f + "f";
            case Double d -> d + "d";
            case byte[] a -> array("B", a.length, i -> a[i] + "b");
            case int[] a -> array("I", a.length, i -> String.valueOf(a[i]));
            case long[] a -> array("L", a.length, i -> a[i] + "L");
            default -> String.valueOf(value);
        };
    }

    private static String array(String prefix, int n, java.util.function.IntFunction<String> item) {
        StringBuilder sb = new StringBuilder("[").append(prefix).append(';');
        for (int i = 0; i < n; i++) sb.append(i == 0 ? "" : ",").append(item.apply(i));
        return sb.append(']').toString();
    }
}
