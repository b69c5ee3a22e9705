// Stand-in for Minecraft's ClickEvent, written from the mod's own calls; not the real code.
package net.minecraft.network.chat;

public class ClickEvent {
}
