/*
 * Declares the turret projectile entity type in a deferred register for entity types under the
 * mod's namespace. register attaches it to the mod bus, and only after that can
 * TURRET_PROJECTILE.get() return the built type.
 */
package com.zenlatec.simplelogistics.core.registry;

import com.zenlatec.simplelogistics.content.turret.TurretProjectileEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "simplelogistics");

    public static void register(IEventBus eventBus) {
        ENTITIES.register(eventBus);
    }

    /**
     * The hitbox is a 0.1 by 0.1 block cube in the MISC category; clients track it within 4
     * chunks, and the server sends position updates every 10 ticks.
     */
    public static final Supplier<EntityType<TurretProjectileEntity>> TURRET_PROJECTILE = ENTITIES.register("turret_projectile",
            () -> EntityType.Builder.<TurretProjectileEntity>of(TurretProjectileEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build("turret_projectile"));
}
