// Stand-in for Minecraft's UUIDUtil, written from the mod's own calls; not the real code.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

public class UUIDUtil {
    // Most significant half first.
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of((buf, id) -> {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
    }, buf -> new UUID(buf.readLong(), buf.readLong()));
}
