// Stand-in for Minecraft's TicketType, written from the mod's own calls; not the real code.
package net.minecraft.server.level;

public class TicketType<T> {
}
