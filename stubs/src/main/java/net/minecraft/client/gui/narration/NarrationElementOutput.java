// Stand-in for Minecraft's NarrationElementOutput, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
