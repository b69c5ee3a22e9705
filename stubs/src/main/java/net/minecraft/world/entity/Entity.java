// Stand-in for Minecraft's Entity, written from the mod's own calls; not the real code.
package net.minecraft.world.entity;

public abstract class Entity {
}
