// Stand-in for Minecraft's UniformGenerator, written from the mod's own calls; not the real code.
package net.minecraft.world.level.storage.loot.providers.number;

public class UniformGenerator {
}
