// Stand-in for Minecraft's Style, written from the mod's own calls; not the real code.
package net.minecraft.network.chat;

public class Style {
}
