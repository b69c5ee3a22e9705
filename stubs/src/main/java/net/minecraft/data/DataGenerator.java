// Stand-in for Minecraft's DataGenerator, written from the mod's own calls; not the real code.
package net.minecraft.data;

public class DataGenerator {
}
