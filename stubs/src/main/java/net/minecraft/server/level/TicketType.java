// Stand-in for Minecraft's TicketType, written from the mod's own calls; not the real code.
package net.minecraft.server.level;

import java.util.Comparator;

// A kind of chunk ticket; tickets of one kind are told apart by their key (T).
public class TicketType<T> {
    private final String name;

    private TicketType(String name) {
        this.name = name;
    }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator) {
        return new TicketType<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
