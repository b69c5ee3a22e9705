// Stand-in for Minecraft's EntityType, written from the mod's own calls; not the real code.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

/**
 * Registers entity types that build entities through a factory and keep only their size, tracking
 * range and name.
 */
public class EntityType<T extends Entity> {
    // The game's two mobs that the host's summon line makes: one hostile, one passive.
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Builder.of(Zombie::new, MobCategory.MISC).sized(0.6F, 1.95F));
    public static final EntityType<Cow> COW = register("cow", Builder.of(Cow::new, MobCategory.MISC).sized(0.9F, 1.4F));

    private final EntityFactory<T> factory;
    final float width;
    final float height;
    private final int clientTrackingRange;
    private final String name;

    private EntityType(EntityFactory<T> factory, float width, float height, int clientTrackingRange, String name) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.clientTrackingRange = clientTrackingRange;
        this.name = name;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), builder.build(name));
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    /**
     * Gives the bare name passed to build, whereas the game's type gives its translation key.
     */
    @Override
    public String toString() {
        return name;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;
        private int clientTrackingRange = 5;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        // category: the mob category, which the stand-in does not use.
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        // interval: the ticks between position updates, which the stand-in does not use.
        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public EntityType<T> build(String name) {
            return new EntityType<>(factory, width, height, clientTrackingRange, name);
        }
    }
}
