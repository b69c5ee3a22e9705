// Stand-in for Minecraft's LivingEntity, written from the mod's own calls; not the real code.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;
    public int invulnerableTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
    }

    // Armour is not modelled by the stand-in host, so no entity has any.
    public int getArmorValue() {
        return 0;
    }

    // The blow that takes the last health fires the death event.
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying() || invulnerableTime > 0) return false;
        health = Math.max(0.0F, health - amount);
        invulnerableTime = 20;
        if (isDeadOrDying()) NeoForge.EVENT_BUS.post(new LivingDeathEvent(this));
        return true;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }
}
