// Stand-in for Minecraft's ByteBufCodecs, written from the mod's own calls; not the real code.
package net.minecraft.network.codec;

public interface ByteBufCodecs {
}
