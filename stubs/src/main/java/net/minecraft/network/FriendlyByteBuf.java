// Stand-in for Minecraft's FriendlyByteBuf, written from the mod's own calls; not the real code.
// A view of a netty buffer (shared bytes, own read and write positions) with Minecraft's helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    /**
     * Reads and writes move this view's own positions, not the source's; Minecraft's
     * FriendlyByteBuf forwards every call, positions included, to the source buffer.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        ByteBufCodecs.VAR_INT.encode(this, value);
        return this;
    }

    public int readVarInt() {
        return ByteBufCodecs.VAR_INT.decode(this);
    }

    public FriendlyByteBuf writeUtf(String s) {
        ByteBufCodecs.STRING_UTF8.encode(this, s);
        return this;
    }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        // The length limit is ignored here; Minecraft throws an EncoderException for a string
        // longer than maxLength.
        return writeUtf(s);
    }

    public String readUtf() {
        return ByteBufCodecs.STRING_UTF8.decode(this);
    }

    public String readUtf(int maxLength) {
        // The length limit is ignored here; Minecraft throws a DecoderException for a string
        // longer than maxLength.
        return readUtf();
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        UUIDUtil.STREAM_CODEC.encode(this, id);
        return this;
    }

    public UUID readUUID() {
        return UUIDUtil.STREAM_CODEC.decode(this);
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        BlockPos.STREAM_CODEC.encode(this, pos);
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.STREAM_CODEC.decode(this);
    }

    public FriendlyByteBuf writeChunkPos(ChunkPos pos) {
        writeLong(pos.toLong());
        return this;
    }

    public ChunkPos readChunkPos() {
        return new ChunkPos(readLong());
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        ResourceLocation.STREAM_CODEC.encode(this, id);
        return this;
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.STREAM_CODEC.decode(this);
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public <T> void writeCollection(Collection<T> collection, BiConsumer<? super FriendlyByteBuf, T> writer) {
        writeVarInt(collection.size());
        for (T t : collection) writer.accept(this, t);
    }

    public <T> List<T> readList(Function<? super FriendlyByteBuf, T> reader) {
        int n = readVarInt();
        List<T> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) list.add(reader.apply(this));
        return list;
    }
}
