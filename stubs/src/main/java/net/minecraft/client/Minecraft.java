// Stand-in for Minecraft's Minecraft, written from the mod's own calls; not the real code.
package net.minecraft.client;

public class Minecraft {
}
