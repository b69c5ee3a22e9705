// Stand-in for Minecraft's NarratableEntry, written from the mod's own calls; not the real code.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
