// Stand-in for Minecraft's Biome, written from the mod's own calls; not the real code.
package net.minecraft.world.level.biome;

public class Biome {
    private final int waterColor;

    public Biome(int waterColor) {
        this.waterColor = waterColor;
    }

    public int getWaterColor() { return waterColor; }
}
