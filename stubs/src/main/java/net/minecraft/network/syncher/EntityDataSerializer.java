// Stand-in for Minecraft's EntityDataSerializer, written from the mod's own calls; not the real code.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
