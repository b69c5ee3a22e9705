// Stand-in for Minecraft's ItemEntity, written from the mod's own calls; not the real code.
package net.minecraft.world.entity.item;

public class ItemEntity extends net.minecraft.world.entity.Entity {
}
