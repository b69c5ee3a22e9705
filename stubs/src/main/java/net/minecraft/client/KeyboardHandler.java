// Stand-in for Minecraft's KeyboardHandler, written from the mod's own calls; not the real code.
package net.minecraft.client;

// No system clipboard here: the text is kept in memory.
public class KeyboardHandler {
    private String clipboard = "";

    public void setClipboard(String text) {
        this.clipboard = text;
    }

    public String getClipboard() {
        return clipboard;
    }
}
