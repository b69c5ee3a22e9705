// Stand-in for Minecraft's Component, written from the mod's own calls; not the real code.
package net.minecraft.network.chat;

public interface Component {
}
