// Stand-in for Minecraft's EntityDataAccessor, written from the mod's own calls; not the real code.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
