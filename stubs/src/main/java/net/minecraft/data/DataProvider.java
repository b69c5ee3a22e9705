// Stand-in for Minecraft's DataProvider, written from the mod's own calls; not the real code.
package net.minecraft.data;

public interface DataProvider {
}
