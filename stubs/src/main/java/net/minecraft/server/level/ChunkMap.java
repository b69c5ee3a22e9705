// Stand-in for Minecraft's ChunkMap, written from what the mod's tracked-entity mixin targets; not the real code.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

// Which players see (track) each entity of the level, updated each tick and when a player moves.
public class ChunkMap {
    private final ServerLevel level;
    private final Map<Entity, TrackedEntity> entityMap = new HashMap<>();

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    void tick() {
        for (Entity e : level.getAllEntities()) if (!(e instanceof ServerPlayer)) entityMap.computeIfAbsent(e, TrackedEntity::new);
        entityMap.values().removeIf(t -> t.entity.isRemoved());
        for (ServerPlayer player : level.players()) move(player);
    }

    void move(ServerPlayer player) {
        for (TrackedEntity tracked : entityMap.values()) tracked.updatePlayer(player);
    }

    public boolean isSeenBy(Entity entity, ServerPlayer player) {
        TrackedEntity tracked = entityMap.get(entity);
        return tracked != null && tracked.seenBy.contains(player);
    }

    class TrackedEntity {
        final Entity entity;
        final Set<ServerPlayer> seenBy = new HashSet<>();

        TrackedEntity(Entity entity) {
            this.entity = entity;
        }

        // The player sees the entity while it is within the entity type's tracking range (in chunks), and the view
        // distance, of the player, measured across.
        public void updatePlayer(ServerPlayer player) {
            Vec3 vec3 = player.position().subtract(entity.position());
            double range = Math.min(entity.getType().clientTrackingRange(), level.getServer().getPlayerList().getViewDistance()) * 16;
            if (vec3.x * vec3.x + vec3.z * vec3.z <= range * range) seenBy.add(player);
            else seenBy.remove(player);
        }
    }
}
