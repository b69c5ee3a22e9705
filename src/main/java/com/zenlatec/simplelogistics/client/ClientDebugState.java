package com.zenlatec.simplelogistics.client;

/**
 * Client-side state for the debug overlay.
 *
 * Only reference this class from client-only code (HUD layers, client events).
 */
public class ClientDebugState {
    /** True while debug data is being shown to this player. */
    public static boolean active = false;

    // --- PipeNetwork ---
    /** Inventory slots iterated during the last reported tick. */
    public static int slotsIterated = 0;
    /** Number of untrusted inventories in the last reported tick. */
    public static int untrustedCount = 0;
    /** Number of pipe network simulations run per second. */
    public static int simulationsPerSecond = 0;
    
    // --- Benchmarks ---
    /** InventoryManager tick duration in ms. */
    public static float inventoryManagerTimeMs = 0f;
}
