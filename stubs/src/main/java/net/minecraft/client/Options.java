// Stand-in for Minecraft's Options, written from the mod's own calls; not the real code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public boolean hideGui;
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, "key.categories.inventory");
}
