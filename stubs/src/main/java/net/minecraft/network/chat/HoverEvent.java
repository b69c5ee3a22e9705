// Stand-in for Minecraft's HoverEvent, written from the mod's own calls; not the real code.
package net.minecraft.network.chat;

public class HoverEvent {
}
