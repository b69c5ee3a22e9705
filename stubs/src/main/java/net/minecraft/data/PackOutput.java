// Stand-in for Minecraft's PackOutput, written from the mod's own calls; not the real code.
package net.minecraft.data;

public class PackOutput {
}
