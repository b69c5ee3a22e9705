// Stand-in for Minecraft's ClickEvent, written from the mod's own calls; not the real code.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action {
        OPEN_URL, RUN_COMMAND, COPY_TO_CLIPBOARD
    }
}
