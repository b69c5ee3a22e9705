/*
 * A static client-side copy of the latest debug payload, read by the overlay on each frame.
 */
package com.zenlatec.simplelogistics.core.debug.client;

public class ClientDebugState {
    public static boolean active = false;
    public static int slotsIterated = 0;
    public static int untrustedCount = 0;
    public static int simulationsPerSecond = 0;
    public static float inventoryManagerTimeMs = 0.0f;
}
