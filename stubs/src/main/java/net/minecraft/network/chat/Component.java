// Stand-in for Minecraft's Component, written from the mod's own calls; not the real code.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    // The plain text of this component and its siblings.
    String getString();

    MutableComponent copy();
}
