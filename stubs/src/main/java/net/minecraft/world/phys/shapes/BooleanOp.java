// Stand-in for Minecraft's BooleanOp, written from the mod's own calls; not the real code.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
    BooleanOp OR = new BooleanOp() {};
}
