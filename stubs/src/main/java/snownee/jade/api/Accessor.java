// Stand-in for Jade's Accessor, written from the mod's own calls; not the real code.
package snownee.jade.api;

public interface Accessor<T extends net.minecraft.world.phys.HitResult> {
}
