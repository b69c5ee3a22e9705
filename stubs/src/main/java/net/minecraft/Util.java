// Stand-in for Minecraft's Util, written from the mod's own calls; not the real code.
package net.minecraft;

public class Util {
}
