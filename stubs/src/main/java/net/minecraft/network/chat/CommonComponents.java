// Stand-in for Minecraft's CommonComponents, written from the mod's own calls; not the real code.
package net.minecraft.network.chat;

public class CommonComponents {
}
