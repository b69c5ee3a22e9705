// Stand-in for Minecraft's Util, written from the mod's own calls; not the real code.
package net.minecraft;

import java.util.UUID;

public class Util {
    public static final UUID NIL_UUID = new UUID(0L, 0L);

    // Milliseconds from a monotonic clock.
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
