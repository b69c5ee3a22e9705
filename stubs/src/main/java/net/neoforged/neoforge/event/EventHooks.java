// Stand-in for NeoForge's EventHooks, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.event;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

public class EventHooks {
    /** True when a listener cancels the impact; the stand-ins have no impact event, so nothing cancels it. */
    public static boolean onProjectileImpact(Projectile projectile, HitResult ray) {
        return false;
    }
}
