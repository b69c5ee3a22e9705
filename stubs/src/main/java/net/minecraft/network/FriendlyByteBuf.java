// Stand-in for Minecraft's FriendlyByteBuf, written from the mod's own calls; not the real code.
package net.minecraft.network;

public class FriendlyByteBuf {
}
