// Stand-in for Minecraft's RegistryFriendlyByteBuf, written from the mod's own calls; not the real code.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends net.minecraft.network.FriendlyByteBuf {
}
