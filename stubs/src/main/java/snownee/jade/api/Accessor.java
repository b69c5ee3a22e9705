// Stand-in for Jade's Accessor, written from the mod's own calls; not the real code.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.HitResult;

// What the player is looking at.
public interface Accessor<T extends HitResult> {
    CompoundTag getServerData();

    T getHitResult();

    // True while the player holds the key for more details.
    boolean showDetails();
}
