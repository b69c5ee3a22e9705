// Stand-in for Minecraft's ServerChunkCache, written from the mod's own calls; not the real code.
package net.minecraft.server.level;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

// The level's chunk tickets, in a set (adding the same ticket again keeps one). Every chunk of the
// stand-in level is there, so a chunk lookup always finds it.
public class ServerChunkCache {
    private record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object key, boolean forceTicks) {
    }

    private final ServerLevel level;
    private final Set<Ticket> tickets = ConcurrentHashMap.newKeySet();
    public final ChunkMap chunkMap;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key) {
        addRegionTicket(type, pos, distance, key, false);
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key, boolean forceTicks) {
        tickets.add(new Ticket(type, pos, distance, key, forceTicks));
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key) {
        removeRegionTicket(type, pos, distance, key, false);
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key, boolean forceTicks) {
        tickets.remove(new Ticket(type, pos, distance, key, forceTicks));
    }

    // The tickets on a chunk, one "type key" a line, as the game's chunk debug data lists them.
    public String getChunkDebugData(ChunkPos pos) {
        StringBuilder out = new StringBuilder();
        for (Ticket t : tickets) if (t.pos().equals(pos)) out.append(t.type()).append(' ').append(t.key()).append('\n');
        return out.toString();
    }

    // Chunks sent to a player follow its position on their own here; the entities it sees are updated.
    public void move(ServerPlayer player) {
        chunkMap.move(player);
    }

    // A chunk made before is there, fully generated; one never made is made (generated) only when asked to load it
    // full, and is otherwise absent.
    public CompletableFuture<ChunkResult<ChunkAccess>> getChunkFuture(int x, int z, ChunkStatus status, boolean load) {
        boolean made = level.hasChunk(x, z);
        return CompletableFuture.completedFuture(ChunkResult.of(made || load && status == ChunkStatus.FULL ? level.getChunk(x, z) : null));
    }
}
