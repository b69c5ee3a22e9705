// Stand-in for Minecraft's ResourceLocation, written from the mod's own calls; not the real code.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<net.minecraft.resources.ResourceLocation> {
    @Override
    public int compareTo(ResourceLocation other) {
        return 0;
    }
}
