// Stand-in for Minecraft's DamageSource, written from the mod's own calls; not the real code.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;

    // directEntity, causingEntity: who dealt the damage, which the stand-in does not use.
    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.unwrapKey().filter(key::equals).isPresent();
    }
}
