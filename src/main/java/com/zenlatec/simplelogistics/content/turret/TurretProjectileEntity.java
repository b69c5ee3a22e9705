/*
 * A gravity-free turret bullet that each tick sweeps from its position to its next one, hitting
 * the nearest entity or block and dealing damage by bullet type. Normal bullets stop at the first
 * hit, piercing ones pass through up to five entities, and explosive ones also deal area damage.
 * Kills are credited to the turret block entity stored in sourcePos, players within four blocks
 * get a one-time pass-by sound, and type, pierce count, source and owner persist in NBT. The
 * bullet type reaches clients through a synced byte that onSyncedDataUpdated turns back into the
 * enum.
 */
package com.zenlatec.simplelogistics.content.turret;

import com.zenlatec.simplelogistics.core.registry.ModDamageTypes;
import com.zenlatec.simplelogistics.core.registry.ModEntities;
import com.zenlatec.simplelogistics.core.registry.ModSounds;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class TurretProjectileEntity extends Projectile {

    /**
     * Ticks lived; tick discards the bullet on the 61st tick.
     */
    private int life = 0;
    /**
     * Only setBulletType changes this: 4 normal, 6 explosive, 8 piercing.
     */
    private float damage = 4.0f;
    /**
     * Players who already got the pass-by sound, so each hears it at most once per bullet.
     */
    private final Set<UUID> playersPassedBy = new HashSet<>();
    /**
     * Set during a hit and acted on at the start of the next tick, so the current tick still sets
     * the final position before the bullet is discarded.
     */
    private boolean hasImpacted = false;
    private BulletType bulletType = BulletType.NORMAL;
    private int pierceLimit = 0;
    /**
     * Entity ids already hit, skipped in later entity searches so a piercing bullet can't hit the
     * same target again as it passes through.
     */
    private final Set<Integer> entitiesHit = new HashSet<>();
    private java.util.UUID turretOwnerId = null;
    /**
     * "Unknown" is the marker getName checks for an unowned bullet.
     */
    private String turretOwnerName = "Unknown";

    public enum BulletType {
        NORMAL, PIERCING, EXPLOSIVE;
    }

    private net.minecraft.core.BlockPos sourcePos = null;

    /**
     * Holds the BulletType ordinal so clients learn the type without the server's fields.
     */
    private static final EntityDataAccessor<Byte> BULLET_TYPE_DATA = SynchedEntityData.defineId(TurretProjectileEntity.class, EntityDataSerializers.BYTE);

    public TurretProjectileEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public TurretProjectileEntity(Level level, double x, double y, double z) {
        this(ModEntities.TURRET_PROJECTILE.get(), level);
        this.setPos(x, y, z);
    }

    public void setSourcePos(net.minecraft.core.BlockPos pos) {
        this.sourcePos = pos;
    }

    /**
     * Id and name are always stored, but setOwner runs only on the server when the owner entity is
     * loaded in this level.
     */
    public void setTurretOwner(java.util.UUID ownerId, String ownerName) {
        this.turretOwnerId = ownerId;
        this.turretOwnerName = ownerName;

        // En el servidor, buscamos la entidad del dueño por UUID si está cargada.
        if (this.level() instanceof net.minecraft.server.level.ServerLevel serverLevel && ownerId != null) {
            net.minecraft.world.entity.Entity ownerEntity = serverLevel.getEntity(ownerId);
            if (ownerEntity != null) {
                this.setOwner(ownerEntity);
            }
        }
    }

    /**
     * Returns the owned translation with the owner name as its argument, or the unknown one when
     * the name is null or still "Unknown".
     */
    public net.minecraft.network.chat.Component getName() {
        if (this.turretOwnerName != null && !this.turretOwnerName.equals("Unknown")) {
            return net.minecraft.network.chat.Component.translatable("entity.simplelogistics.turret_projectile.owned", this.turretOwnerName);
        }
        return net.minecraft.network.chat.Component.translatable("entity.simplelogistics.turret_projectile.unknown");
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        builder.define(BULLET_TYPE_DATA, (byte) 0);
    }

    /**
     * Updates both the server field and the synced byte, and sets pierceLimit only for PIERCING;
     * other types keep their current limit.
     */
    public void setBulletType(BulletType type) {
        this.bulletType = type;
        this.entityData.set(BULLET_TYPE_DATA, (byte) type.ordinal());

        if (type == BulletType.PIERCING) {
            this.damage = 8.0f;
            this.pierceLimit = 5;
        } else if (type == BulletType.EXPLOSIVE) {
            this.damage = 6.0f;
        } else {
            this.damage = 4.0f;
        }
    }

    @Override
    public void onSyncedDataUpdated(net.minecraft.network.syncher.EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (BULLET_TYPE_DATA.equals(key)) {
            byte typeId = this.entityData.get(BULLET_TYPE_DATA);
            // Out-of-range bytes are ignored, leaving the previous type in place.
            if (typeId >= 0 && typeId < BulletType.values().length) {
                this.bulletType = BulletType.values()[typeId];

                // Si la penetración no se ha fijado todavía, la forzamos.
                if (this.bulletType == BulletType.PIERCING && this.pierceLimit == 0) {
                    this.pierceLimit = 5;
                }
            }
        }
    }

    @Override
    public void tick() {
        super.tick();

        if (this.hasImpacted) {
            this.discard();
            return;
        }

        // Pre-increment counts this tick, so life reaches 61 on the 61st tick and the bullet is
        // removed.
        if (++life > 60) { // Lifetime limit in ticks
            this.discard();
            return;
        }

        Vec3 currentPos = this.position();
        Vec3 nextPos = currentPos.add(this.getDeltaMovement());

        // isNotLoaded discards the bullet itself when the next position is not ticking or loaded,
        // so returning here just stops the tick.
        if (isNotLoaded(nextPos)) return;

        // Play sound logic
        this.playSoundIfNeeded();

        // 1. Calculate Block Hit
        // We use ClipContext to define exactly what types of blocks we want to hit
        HitResult blockHit = this.level().clip(new ClipContext(
                currentPos,
                nextPos,
                ClipContext.Block.COLLIDER, // Hits solids
                ClipContext.Fluid.NONE,
                this
        ));

        if (blockHit.getType() != HitResult.Type.MISS) {
            // Shortening the path to the block hit point means the entity search below only finds
            // entities in front of the wall, so an entity hit can safely take priority.
            nextPos = blockHit.getLocation();
        }

        // 2. Calculate Entity Hit
        // We manually expand the SWEPT AABB (current to next)
        EntityHitResult entityHit = null;
        double closestDistance = Double.MAX_VALUE;

        // The box covers the whole path of this tick plus one block of margin, and canHitEntity
        // filters the candidates.
        AABB searchBox = this.getBoundingBox().expandTowards(this.getDeltaMovement()).inflate(1.0D);

        for(Entity entity : this.level().getEntities(this, searchBox, (e) -> this.canHitEntity(e))) {
            if (entitiesHit.contains(entity.getId())) continue; // Ya le tiramos a esta entidad! Evitar absorción multiple.

            // Give mobs a little bit of "hitbox tolerance" (inflate)
            AABB entityBox = entity.getBoundingBox().inflate(0.3D);

            // An entity whose padded box already holds the bullet counts as hit at distance 0,
            // which no later intersection can beat.
            if (entityBox.contains(currentPos)) {
                entityHit = new EntityHitResult(entity, currentPos);
                closestDistance = 0;
            } else {
                Optional<Vec3> intersect = entityBox.clip(currentPos, nextPos);
                if (intersect.isPresent()) {
                    // Squared distance is enough to compare which entity lies nearest along the
                    // path.
                    double distance = currentPos.distanceToSqr(intersect.get());
                    if (distance < closestDistance) {
                        closestDistance = distance;
                        entityHit = new EntityHitResult(entity, intersect.get());
                    }
                }
            }
        }

        // 3. Resolve closest hit
        HitResult hitResult = entityHit != null ? entityHit : blockHit;

        // Fire Impact Event
        if (hitResult.getType() != HitResult.Type.MISS) {
            // onHit runs only when the impact event is not cancelled; a cancelled impact lets the
            // bullet move on as if nothing was hit.
            if (!net.neoforged.neoforge.event.EventHooks.onProjectileImpact(this, hitResult)) {
                this.onHit(hitResult);
                // pierceLimit has already been decremented by onHitEntity, so with 5 at spawn this
                // branch passes through the first four targets and the fifth stops the bullet at
                // the hit point.
                if (bulletType == BulletType.PIERCING && pierceLimit > 0 && hitResult.getType() == HitResult.Type.ENTITY) {
                    // Para traspasar suavemente el cuerpo, TP a la proyección del delta-movement (ignorar el borde exacto del hitbox)
                    this.setPos(nextPos);
                } else {
                    this.setPos(hitResult.getLocation());
                }
            } else if (!this.isRemoved()) {
                this.setPos(currentPos.add(this.getDeltaMovement()));
            }
        } else if (!this.isRemoved()) {
            this.setPos(currentPos.add(this.getDeltaMovement()));
        }
    }

    private void playSoundIfNeeded() {
        // This runs server side only, every second tick, for players within 4 blocks (16 is the
        // squared distance). The sound is sent only to the player being passed.
        if (!this.level().isClientSide() && this.tickCount % 2 == 0) {
            for (Player player : this.level().players()) {
                if (!playersPassedBy.contains(player.getUUID()) && this.distanceToSqr(player) < 16.0) {
                    if (player instanceof ServerPlayer serverPlayer) {
                        serverPlayer.connection.send(new ClientboundSoundPacket(
                                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(ModSounds.BULLET_PASSBY.get()),
                                SoundSource.PLAYERS, this.getX(), this.getY(), this.getZ(), 1.0f, 1.0f, this.random.nextLong()));
                    }
                    // Recorded for every nearby player, including ones that get no packet, so
                    // nobody is checked twice.
                    playersPassedBy.add(player.getUUID());
                }
            }
        }
    }

    private boolean isNotLoaded(Vec3 nextPos) {
        // Checks the block the bullet will enter, not the one it is in.
        BlockPos nextBlockPos = BlockPos.containing(nextPos.x, nextPos.y, nextPos.z);

        if (this.level() instanceof ServerLevel serverLevel) {
            if (!serverLevel.isPositionEntityTicking(nextBlockPos)) {
                this.discard();
                return true;
            }
        } else {
            if (!this.level().isLoaded(nextBlockPos)) {
                this.discard();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);

        Entity targetEntity = result.getEntity();
        // Recorded before damage so a piercing bullet skips this entity on later ticks even if the
        // damage did nothing.
        entitiesHit.add(targetEntity.getId()); // Registramos el impacto para Piercing

        if (targetEntity instanceof LivingEntity target) {
            this.applyDamageAndCheckKill(target, this.damage);
        }

        // An explosive bullet deals its direct 6 and then the 6 splash, which can hit the same
        // target again because applyDamageAndCheckKill clears its invulnerable time.
        if (bulletType == BulletType.EXPLOSIVE) {
            Vec3 hitPos = result.getLocation();
            explode(hitPos);
            this.hasImpacted = true; // Impactar siempre y explotar
        } else if (bulletType == BulletType.PIERCING) {
            pierceLimit--;
            if (pierceLimit <= 0) {
                this.hasImpacted = true; // Penetración agotada
            }
        } else {
            this.hasImpacted = true; // Bala destruida para balas normales
        }
    }

    /**
     * Runs on both sides, but particles go out only from the server level.
     */
    private void explode(Vec3 hitPos) {
        this.level().playSound(null, hitPos.x, hitPos.y, hitPos.z, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 1.0F, 1.0F);
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.EXPLOSION, hitPos.x, hitPos.y, hitPos.z, 1, 0.0, 0.0, 0.0, 0.0);
        }

        // Apply AoE damage
        float damageRadius = 3.0F;
        float splashDamageAmount = 6.0F;

        // Inflating a zero-size box by 3 gives a 6-block cube around the hit point, not a sphere,
        // and every LivingEntity inside takes splash damage.
        net.minecraft.world.phys.AABB damageBox = new net.minecraft.world.phys.AABB(hitPos, hitPos).inflate(damageRadius);
        for (LivingEntity nearbyEntity : this.level().getEntitiesOfClass(LivingEntity.class, damageBox)) {
            this.applyDamageAndCheckKill(nearbyEntity, splashDamageAmount);
        }
    }

    private void applyDamageAndCheckKill(LivingEntity target, float damageAmount) {
        // Taken before damage so only the hit that takes a living target to dead or dying counts
        // as a kill.
        boolean wasAlive = target.isAlive();
        // Cleared so repeated hits in the same tick, such as direct and splash damage, all apply.
        target.invulnerableTime = 0;

        float finalDamage = damageAmount;
        if (bulletType == BulletType.PIERCING) {
            int armor = target.getArmorValue();
            if (armor > 0) {
                // Daño extra según la armadura del objetivo
                finalDamage += armor * 0.5F;
            }
        }

        Holder<DamageType> damageTypeHolder = this.level().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(ModDamageTypes.TURRET);

        // The bullet is the direct source and there is no causing entity.
        net.minecraft.world.damagesource.DamageSource customSource = new net.minecraft.world.damagesource.DamageSource(damageTypeHolder, this, null);

        target.hurt(customSource, finalDamage);

        // Kill credit needs the server level, a sourcePos, and a TurretBlockEntity still at that
        // position.
        if (wasAlive && target.isDeadOrDying() && sourcePos != null) {
            if (this.level() instanceof ServerLevel serverLevel) {
                if (serverLevel.getBlockEntity(sourcePos) instanceof com.zenlatec.simplelogistics.content.turret.TurretBlockEntity turret) {
                    turret.addKill();
                }
            }
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (bulletType == BulletType.EXPLOSIVE) {
            Vec3 hitPos = result.getLocation();
            explode(hitPos);
        }
        // Every bullet type stops at a block, so piercing bullets never pass through walls.
        this.hasImpacted = true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putByte("BulletType", (byte) this.bulletType.ordinal());
        compound.putInt("PierceLimit", this.pierceLimit);
        // All three coordinates are written together, so reading can check SourceX alone.
        if (this.sourcePos != null) {
            compound.putInt("SourceX", this.sourcePos.getX());
            compound.putInt("SourceY", this.sourcePos.getY());
            compound.putInt("SourceZ", this.sourcePos.getZ());
        }

        // Persistencia de nombre y UUID del dueño
        compound.putString("TurretOwnerName", this.turretOwnerName);
        if (this.turretOwnerId != null) {
            compound.putUUID("TurretOwnerId", this.turretOwnerId);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        if (compound.contains("BulletType")) {
            byte typeId = compound.getByte("BulletType");
            if (typeId >= 0 && typeId < BulletType.values().length) {
                // setBulletType resets damage and pierceLimit, so the saved PierceLimit must be
                // read after it to restore the remaining count.
                this.setBulletType(BulletType.values()[typeId]);
            }
        }
        if (compound.contains("PierceLimit")) {
            this.pierceLimit = compound.getInt("PierceLimit");
        }
        if (compound.contains("SourceX")) {
            this.sourcePos = new net.minecraft.core.BlockPos(
                    compound.getInt("SourceX"),
                    compound.getInt("SourceY"),
                    compound.getInt("SourceZ")
            );
        }
        if (compound.contains("TurretOwnerName")) {
            this.turretOwnerName = compound.getString("TurretOwnerName");
        }
        if (compound.hasUUID("TurretOwnerId")) {
            this.turretOwnerId = compound.getUUID("TurretOwnerId");
        }
    }
}
