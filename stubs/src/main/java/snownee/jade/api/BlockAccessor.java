// Stand-in for Jade's BlockAccessor, written from the mod's own calls; not the real code.
package snownee.jade.api;

public interface BlockAccessor extends snownee.jade.api.Accessor<net.minecraft.world.phys.BlockHitResult> {
}
