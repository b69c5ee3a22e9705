// Stand-in for Minecraft's NbtIo, written from the mod's own calls; not the real code.
// Files are gzip-compressed binary NBT: root type byte, empty name, compound payload.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            tag.write(out);
        }
    }

    /**
     * The accounter is ignored here, so no size quota applies; Minecraft's NbtIo charges each read
     * against the accounter it is given.
     */
    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound");
            in.readUTF();
            return (CompoundTag) read(Tag.TAG_COMPOUND, in);
        }
    }

    /**
     * Short tags (type 2) are not handled here and fail as an unknown type with an IOException,
     * though Minecraft's NbtIo reads them.
     */
    private static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = new CompoundTag();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    c.put(key, read(t, in));
                }
                return c;
            }
            case Tag.TAG_LIST -> {
                byte t = in.readByte();
                int n = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(read(t, in));
                return l;
            }
            case Tag.TAG_STRING -> {
                return StringTag.valueOf(in.readUTF());
            }
            case Tag.TAG_BYTE -> {
                return new PrimitiveTag(id, in.readByte());
            }
            case Tag.TAG_INT -> {
                return new PrimitiveTag(id, in.readInt());
            }
            case Tag.TAG_LONG -> {
                return new PrimitiveTag(id, in.readLong());
            }
            case Tag.TAG_FLOAT -> {
                return new PrimitiveTag(id, in.readFloat());
            }
            case Tag.TAG_DOUBLE -> {
                return new PrimitiveTag(id, in.readDouble());
            }
            case Tag.TAG_BYTE_ARRAY -> {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                return new PrimitiveTag(id, a);
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new PrimitiveTag(id, a);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new PrimitiveTag(id, a);
            }
            default -> throw new IOException("Unknown tag type " + id);
        }
    }
}
