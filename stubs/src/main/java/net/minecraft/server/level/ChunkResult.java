// Stand-in for Minecraft's ChunkResult, written from the mod's own calls; not the real code.
package net.minecraft.server.level;

// A chunk lookup's outcome: the chunk, or null when it is not there.
public final class ChunkResult<T> {
    private final T value;

    private ChunkResult(T value) {
        this.value = value;
    }

    public static <T> ChunkResult<T> of(T value) {
        return new ChunkResult<>(value);
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }
}
