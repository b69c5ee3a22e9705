// Stand-in for Minecraft's OwnableEntity, written from the mod's own calls; not the real code.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID getOwnerUUID();
}
