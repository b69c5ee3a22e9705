// Stand-in for Minecraft's KeyMapping, written from the mod's own calls; not the real code.
package net.minecraft.client;

public class KeyMapping {
}
