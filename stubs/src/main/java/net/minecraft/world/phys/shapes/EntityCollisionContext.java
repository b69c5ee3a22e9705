// Stand-in for Minecraft's EntityCollisionContext, written from the mod's own calls; not the real code.
package net.minecraft.world.phys.shapes;

public class EntityCollisionContext implements net.minecraft.world.phys.shapes.CollisionContext {
}
