// Stand-in for Minecraft's StreamCodec, written from the mod's own calls; not the real code.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
}
