// Stand-in for Blaze3D's Lighting, written from the mod's own calls; not the real code.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void setupFor3DItems() {
    }

    public static void setupForFlatItems() {
    }

    public static void setupForEntityInInventory() {
    }
}
