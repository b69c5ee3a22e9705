/*
 * Runs an owned, ammo-fed sentry turret that tracks, aims at and shoots hostile mobs, and also
 * shoots players outside its access list when the attack-players option is on. Each server tick,
 * serverTick reloads from the magazine slot, checks the current target, turns toward a
 * lead-predicted aim point and calls fireBullet once it is lined up. Every 10 game ticks it
 * searches for a new or better target, and with no target it falls back to an idle sweep.
 * Positions are built in block-local space and turned into world space through SableCompatUtil,
 * and directions are turned back into local space before yaw and pitch are computed. clientTick
 * repeats the aiming on the client so the model turns smoothly between block updates, which carry
 * all saved fields through getUpdateTag.
 */
package com.zenlatec.simplelogistics.content.turret;

import com.zenlatec.simplelogistics.content.compat.sable.SableCompatUtil;
import com.zenlatec.simplelogistics.content.group.GroupManager;
import com.zenlatec.simplelogistics.content.group.OwnedBlockEntity;
import com.zenlatec.simplelogistics.core.datagen.ModItemTagProvider;
import com.zenlatec.simplelogistics.core.registry.ModBlockEntities;
import com.zenlatec.simplelogistics.core.registry.ModItems;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared state sits in plain fields that the static tick methods read and write directly; they
 * rely on targetEntityId being -1 exactly when there is no target.
 */
public class TurretBlockEntity extends OwnedBlockEntity implements MenuProvider {
    
    // --- Rotation (Yaw/Pitch) ---
    public float currentYaw = 0;
    /**
     * Yaw and pitch are in the mount's own frame: for an upside-down turret the local x and y are
     * negated before angles are computed and again when a direction is rebuilt from them. That
     * step is its own inverse (a 180° turn about Z). Pitch is negative when aiming up.
     */
    public float currentPitch = 0;
    /**
     * The prev values are copied at the start of each tick so a renderer can blend between the
     * last and current angle.
     */
    public float prevYaw = 0;
    public float prevPitch = 0;
    
    /**
     * Set to 1.0 by triggerEvent when a shot is fired, and lowered by 0.08 per client tick, so it
     * reaches 0 after 13 ticks.
     */
    public float recoil = 0;
    public float prevRecoil = 0;

    /**
     * Largest change in degrees per tick that Mth.approachDegrees may apply while tracking. It is
     * also the tolerance for counting as lined up before firing.
     */
    private final float ROTATION_SPEED = 5.0f; 
    
    // Vertical Limits (Degrees)
    public final float MAX_PITCH_UP = -50.0f; // Max angle looking up
    /**
     * Because pitch is negative upward, the allowed range is -50 to 40. A target needing a pitch
     * outside it is dropped on the server and clamped to it on the client.
     */
    public final float MAX_PITCH_DOWN = 40.0f; // Max angle looking down

    // --- Combat ---
    private static final int FIRE_RATE = 3;
    /**
     * Set to FIRE_RATE after a shot and lowered by one at the start of each server tick. It reads
     * 0 again three ticks after a shot, so there is at most one shot every 3 ticks.
     */
    private int fireCooldown = 0;
    /**
     * Rounds left in the loaded magazine; a new magazine is only taken from the slot once this
     * reaches 0.
     */
    private int currentBullets = 0;
    public static final int MAGAZINE_CAPACITY = 50;
    
    /**
     * Range in blocks from the eye position; checks compare squared distances against RANGE *
     * RANGE = 400.
     */
    private static final double RANGE = 20.0; 
    /**
     * Runtime entity id looked up with level.getEntity; -1 means no target. It is saved and sent
     * to clients so clientTick can aim at the same entity.
     */
    private int targetEntityId = -1;
    
    // --- Idle Variables ---
    private int idleTicks = 0;
    /**
     * Centre of the idle sweep; clearTarget and setInitialYaw set it to the current yaw so the
     * sweep swings around where the turret last pointed.
     */
    private float idleCenterYaw = 0;
    private float idleTargetYaw = 0;
    private boolean sweepingRight = true;
    private static final int IDLE_DELAY = 20;
    private static final float IDLE_ROTATION_SPEED = 1.0f;
    private static final float SWEEP_ANGLE = 30.0f; 
    
    //Kill Counter For the HUD
    private int killCount = 0;

    private TurretProjectileEntity.BulletType loadedBulletType = TurretProjectileEntity.BulletType.NORMAL;

    /**
     * While above 0, processIdleMovement counts it down and skips rotation, so the turret holds
     * still at each end of the sweep.
     */
    private int idlePauseTicks = 0; // Pause Ticks for movement
    private static final int IDLE_PAUSE_DURATION = 20; // 1 second pause (20 ticks)

    // --- Inventory Logic ---
    public final ItemStackHandler inventory = new ItemStackHandler(1) {
        // Rejects any stack not in the magazine tag, so tryReload only meets magazine items in
        // slot 0.
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Only accept Magazines.
            return stack.is(ModItemTagProvider.MAGAZINES);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Marks the block entity dirty so a changed slot is saved with the chunk.
            setChanged();
        }
    };


    // --- DATA SYNC LOGIC ---
    protected final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            // Values the turret menu reads by index; the order here must match how the menu reads
            // them.
            return switch (index) {
                case 0 -> TurretBlockEntity.this.currentBullets;
                // Reports 1 when rounds are loaded or a magazine waits in the slot, so the turret
                // counts as having ammo even when the current magazine is empty.
                case 1 -> (TurretBlockEntity.this.currentBullets > 0 || !TurretBlockEntity.this.inventory.getStackInSlot(0).isEmpty()) ? 1 : 0;
                case 2 -> TurretBlockEntity.this.killCount;
                // Sent as the enum ordinal, so reordering BulletType constants changes what the
                // menu shows.
                case 3 -> TurretBlockEntity.this.loadedBulletType.ordinal();
                case 4 -> TurretBlockEntity.this.attackPlayers ? 1 : 0;
                default -> 0;
            };
        }

        // Writes from the menu are ignored; the attack-players toggle reaches the turret through
        // setAttackPlayers instead.
        @Override
        public void set(int index, int value) {} // Read only

        @Override
        public int getCount() { return 5; }
    };

    private boolean attackPlayers = false;

    public boolean doesAttackPlayers() {
        return this.attackPlayers;
    }

    /**
     * Saves the option and pushes a block update (flag 3) so clients get the new value through
     * getUpdateTag.
     */
    public void setAttackPlayers(boolean attackPlayers) {
        this.attackPlayers = attackPlayers;
        setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 3);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.simplelogistics.turret");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // Passes the live ContainerData so the menu sees current ammo, kills and settings without
        // a separate packet.
        return new TurretMenu(containerId, playerInventory, this.getBlockPos(), this.data);
    }

    public TurretBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TURRET_BE.get(), pos, state);
    }

    /**
     * Order per tick: keep previous angles, reload if empty, count down the cooldown, track or
     * idle, then every 10 ticks search for targets. Tracking runs before the search, so a target
     * dropped this tick can be replaced in the same tick.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, TurretBlockEntity blockEntity) {
        blockEntity.prevYaw = blockEntity.currentYaw;
        blockEntity.prevPitch = blockEntity.currentPitch;
        
        if (blockEntity.currentBullets <= 0) {
            blockEntity.tryReload();
        }
        
        if (blockEntity.fireCooldown > 0) {
            blockEntity.fireCooldown--;
        }

        // --- SABLE: Calculate eye pos using Shipyard Coordinates ---
        boolean upsideDown = state.hasProperty(TurretBlock.UPSIDE_DOWN) && state.getValue(TurretBlock.UPSIDE_DOWN);
        // Eye point is the block centre, 0.6 up, or 0.4 up when the turret hangs upside down; it
        // stays local and is converted to world space on the next line.
        Vec3 localEyePos = new Vec3(
                pos.getX() + 0.5, 
                pos.getY() + (upsideDown ? 0.40 : 0.60), 
                pos.getZ() + 0.5);
        
        // Transform Eye Pos to Global for sensing/firing logic
        Vec3 globalEyePos = SableCompatUtil.toGlobalPos(level, localEyePos);

        // --- 1. TRACKING EXISTING TARGET ---
        if (blockEntity.targetEntityId != -1) {
            // Keeps the idle routine at its start so it begins again with its 20-tick delay once
            // the target is lost.
            blockEntity.idleTicks = 0; 
            
            Entity target = level.getEntity(blockEntity.targetEntityId);
            boolean isValidTarget = false;

            // Validation Logic
            if (target instanceof LivingEntity living && living.isAlive() && target.distanceToSqr(globalEyePos.x, globalEyePos.y, globalEyePos.z) <= RANGE * RANGE) {
                // Enemy mobs are valid whatever the attack-players setting; a player is valid only
                // with that option on, outside creative and spectator, and without access to this
                // turret.
                if (living instanceof Enemy) {
                    isValidTarget = true;
                } else if (target instanceof Player player) {
                    if (blockEntity.doesAttackPlayers() && !player.isCreative() && !player.isSpectator() && !blockEntity.canAccess(player)) {
                        isValidTarget = true;
                    }
                }
            }
            
            if (!isValidTarget) {
                blockEntity.clearTarget(level, pos, state);
            } else {
                // Uses the first of centre, head or legs that a ray from the eye reaches; if none
                // can be seen the target is dropped at once.
                Vec3 aimPoint = blockEntity.getVisibleTargetPoint(level, globalEyePos, target);
                if (aimPoint == null) {
                    blockEntity.clearTarget(level, pos, state);
                } else {
                    double dist = globalEyePos.distanceTo(aimPoint);
                    // Matches the 4.0 speed passed to bullet.shoot, so timeToHit is the flight
                    // time in ticks. At 20 blocks that is 5 ticks, and a target moving 0.2 blocks
                    // per tick is led by 1 block.
                    double bulletSpeed = 4.0;
                    double timeToHit = dist / bulletSpeed;
                    
                    // Prediction
                    Vec3 velocity = target.getDeltaMovement();
                    Vec3 predictedPos = aimPoint.add(velocity.scale(timeToHit));

                    // If the lead point sits behind a wall, the turret aims at the visible point
                    // instead, so it does not fire into cover.
                    if (!blockEntity.isPointVisible(level, globalEyePos, predictedPos)) {
                        predictedPos = aimPoint;
                    }

                    Vec3 globalDirection = predictedPos.subtract(globalEyePos);

                    // --- SABLE: Convert Global Direction to Shipyard Direction ---
                    Vec3 localDirection = SableCompatUtil.toLocalDirection(level, localEyePos, globalDirection);

                    double dx = localDirection.x;
                    double dy = localDirection.y;
                    double dz = localDirection.z;
                    
                    // Inversion for UpsideDown mount
                    if (upsideDown) {
                        // Mounts the direction into the upside-down frame so the same yaw and
                        // pitch formulas serve both mountings.
                        dx = -dx;
                        dy = -dy;
                    }

                    double dh = Math.sqrt(dx * dx + dz * dz);
                    // Subtracting 180 sets the yaw convention used by directionFromRotation(pitch,
                    // yaw + 90). For a target straight along +X, atan2(0, 1) = 0 gives yaw -180,
                    // and the rebuilt look vector is (1, 0, 0).
                    float targetYaw = (float) (Mth.atan2(dz, dx) * (180 / Math.PI) - 180);
                    // Negating gives Minecraft's sign: a target 1 up and 1 across gives atan2(1,
                    // 1) = 45°, so pitch -45, which is inside the -50 limit.
                    float targetPitch = (float) (-(Mth.atan2(dy, dh) * (180 / Math.PI)));
                    
                    // A target that needs a pitch the barrel cannot reach is dropped, not followed
                    // at the limit, so the search can pick one that can be hit.
                    if (targetPitch < blockEntity.MAX_PITCH_UP || targetPitch > blockEntity.MAX_PITCH_DOWN) {
                        blockEntity.clearTarget(level, pos, state);
                    } else {
                        // approachDegrees takes the shortest way round, so moving from 170 to -170
                        // turns 5° past 180 rather than nearly a full circle.
                        blockEntity.currentYaw = Mth.approachDegrees(blockEntity.currentYaw, targetYaw, blockEntity.ROTATION_SPEED);
                        blockEntity.currentPitch = Mth.approachDegrees(blockEntity.currentPitch, targetPitch, blockEntity.ROTATION_SPEED);

                        // Checked after the step, so a turret already within 5° of the target in
                        // both axes fires on the same tick it finishes turning.
                        float angleDiffYaw = Math.abs(Mth.degreesDifference(blockEntity.currentYaw, targetYaw));
                        float angleDiffPitch = Math.abs(Mth.degreesDifference(blockEntity.currentPitch, targetPitch));
                        
                        if (angleDiffYaw < blockEntity.ROTATION_SPEED && angleDiffPitch < blockEntity.ROTATION_SPEED) {
                            // Only lined-up ticks with the cooldown at 0 go on to the costly ray
                            // and entity checks below.
                            if (blockEntity.fireCooldown == 0) {
                                // --- SABLE: Recalculate spawn pos for FIRE ---
                                // Use the same LOCAL logic as the look vector
                                Vec3 localSpawnPos = getVec3(pos, blockEntity, upsideDown);
                                // Barrel tip from the current angles: 0.6 blocks along the look
                                // vector from a point 0.75 up, or 0.25 up when inverted, then
                                // moved to world space.
                                Vec3 globalSpawnPos = SableCompatUtil.toGlobalPos(level, localSpawnPos);

                                // Visibility Check
                                net.minecraft.world.level.ClipContext barrelContext = new net.minecraft.world.level.ClipContext(
                                        globalSpawnPos,
                                        predictedPos,
                                        net.minecraft.world.level.ClipContext.Block.COLLIDER,
                                        net.minecraft.world.level.ClipContext.Fluid.NONE,
                                        CollisionContext.empty());
                                // The ray from the barrel tip, not the eye, decides the shot,
                                // since a block next to the barrel can block bullets even when the
                                // eye sees the target.
                                net.minecraft.world.phys.BlockHitResult barrelHit = level.clip(barrelContext);
                                boolean pathBlocked = false;

                                if (barrelHit.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
                                    // A block hit within 1 block of the aim point (squared
                                    // distance under 1.0) counts as reaching the target, so a
                                    // target standing against a wall is not ruled out.
                                    if (barrelHit.getLocation().distanceToSqr(predictedPos) < 1.0) {
                                        // Hit Target
                                    } else {
                                        pathBlocked = true;
                                    }
                                }

                                if (pathBlocked) {
                                    blockEntity.clearTarget(level, pos, state);
                                } else {
                                    // Holds fire and drops the target when a player with access or
                                    // an owned or grouped pet stands on the firing line.
                                    if (!blockEntity.isAllyInLineOfFire(level, globalSpawnPos, predictedPos)) {
                                        blockEntity.fireBullet(level, pos);
                                        blockEntity.fireCooldown = FIRE_RATE;
                                    } else {
                                        blockEntity.clearTarget(level, pos, state);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } 
        // --- 2. IDLE BEHAVIOR ---
        else {
            // Pitch eases back to level at half speed, 2.5° per tick, while the idle sweep drives
            // the yaw.
            blockEntity.currentPitch = Mth.approachDegrees(blockEntity.currentPitch, 0, blockEntity.ROTATION_SPEED / 2);
            blockEntity.processIdleMovement();
        }

        // --- 3. TARGET ACQUISITION ---
        if (level.getGameTime() % 10 == 0) {
            // A cube of side 2 * RANGE around the eye; entities in its corners are still removed
            // by the squared-distance checks below.
            AABB searchBox = new AABB(
                globalEyePos.x - RANGE, globalEyePos.y - RANGE, globalEyePos.z - RANGE,
                globalEyePos.x + RANGE, globalEyePos.y + RANGE, globalEyePos.z + RANGE
            );
            
            // Upgrade pass: while chasing a mob with attack-players on, any valid visible player
            // in range takes over, nearest first. It is skipped when the tracked entity is gone
            // from the level.
            if (blockEntity.targetEntityId != -1 && blockEntity.doesAttackPlayers()) {
                Entity currentTarget = level.getEntity(blockEntity.targetEntityId);
                if (currentTarget != null && !(currentTarget instanceof Player)) {
                    java.util.List<Player> players = level.getEntitiesOfClass(Player.class, searchBox);
                    Player bestPlayer = null;
                    double bestPlayerDist = Double.MAX_VALUE;
                    
                    for (Player p : players) {
                        // Same player rules as the tracking check: alive, not creative or
                        // spectator, and no access to this turret.
                        if (!p.isAlive() || p.isCreative() || p.isSpectator() || blockEntity.canAccess(p)) continue;
                        double d = p.distanceToSqr(globalEyePos.x, globalEyePos.y, globalEyePos.z);
                        if (d > RANGE * RANGE) continue;
                        
                        // The distance test comes first so the costly ray checks only run for
                        // players closer than the best so far.
                        if (d < bestPlayerDist) {
                            Vec3 aimPoint = blockEntity.getVisibleTargetPoint(level, globalEyePos, p);
                            // A candidate counts only if the aim point can be seen and the turret
                            // could also fire at it: pitch limits, a clear barrel path and no ally
                            // in the way.
                            if (aimPoint != null && isAimValid(blockEntity, level, localEyePos, globalEyePos, aimPoint, upsideDown)) {
                                bestPlayerDist = d;
                                bestPlayer = p;
                            }
                        }
                    }

                    if (bestPlayer != null) {
                        blockEntity.targetEntityId = bestPlayer.getId();
                        blockEntity.setChanged();
                        level.sendBlockUpdated(pos, state, state, 3);
                    }
                }
            }
            else if (blockEntity.targetEntityId == -1) {
                // Fresh search when there is no target: the nearest valid entity that can be hit,
                // with any player winning over any mob.
                java.util.List<LivingEntity> livingEntities = level.getEntitiesOfClass(LivingEntity.class, searchBox);
                LivingEntity bestCandidate = null;
                double bestDistance = Double.MAX_VALUE;
                boolean playerAcquired = false;

                for (LivingEntity entity : livingEntities) {
                    boolean isValid = false;
                    boolean isPlayer = false;

                    // Dead entities can still show up in the list during their death animation, so
                    // they are skipped.
                    if (!entity.isAlive()) continue;
                    
                    // With attack-players off, players fall through to the Enemy test and are
                    // never picked, since Player does not implement Enemy.
                    if (blockEntity.doesAttackPlayers() && entity instanceof Player player) {
                        if (!player.isCreative() && !player.isSpectator() && !blockEntity.canAccess(player)) {
                            isValid = true;
                            isPlayer = true;
                        }
                    }
                    else if (entity instanceof Enemy) {
                        isValid = true;
                    }

                    if (isValid) {
                        double dist = entity.distanceToSqr(globalEyePos.x, globalEyePos.y, globalEyePos.z);
                        if (dist > RANGE * RANGE) continue;

                        // Players take priority over other targets
                        boolean shouldCheck = false;
                        // The first player that can be hit replaces any mob already chosen,
                        // whatever its distance. After that, players compete on distance, and mobs
                        // are no longer checked once a player is held.
                        if (isPlayer && !playerAcquired) {
                            shouldCheck = true; 
                        } else if (isPlayer == playerAcquired) {
                            // Same-kind candidates compete on distance; example: mobs at 100 and
                            // 64 squared distance, the second replaces the first.
                            shouldCheck = dist < bestDistance;
                        }

                        if (shouldCheck) {
                            Vec3 aimPoint = blockEntity.getVisibleTargetPoint(level, globalEyePos, entity);
                            if (aimPoint != null && isAimValid(blockEntity, level, localEyePos, globalEyePos, aimPoint, upsideDown)) {
                                bestDistance = dist;
                                bestCandidate = entity;
                                // Set only after aim validation succeeds, so a hidden player does
                                // not stop a visible mob from being chosen.
                                if (isPlayer && !playerAcquired) playerAcquired = true;
                            }
                        }
                    }
                }

                // A block update is only sent when the chosen target really changes, keeping
                // client traffic down on the 10-tick search.
                int newTargetId = (bestCandidate != null) ? bestCandidate.getId() : -1;
                if (blockEntity.targetEntityId != newTargetId) {
                    blockEntity.targetEntityId = newTargetId;
                    blockEntity.setChanged();
                    level.sendBlockUpdated(pos, state, state, 3);
                }
            }
        }
    }

    /**
     * Checks whether a shot from the turret could reach aimPoint without first turning toward it.
     * It rebuilds the pitch and yaw the turret would need, tests them against the pitch limits,
     * places the barrel tip at those angles and casts a ray. The barrel-tip step matches the one
     * used when firing, so a target passed here is not later dropped for a blocked barrel.
     */
    private static boolean isAimValid(TurretBlockEntity blockEntity, Level level, Vec3 localEyePos, Vec3 globalEyePos, Vec3 aimPoint, boolean upsideDown) {
        Vec3 globalDirection = aimPoint.subtract(globalEyePos);
        
        // --- SABLE ---
        Vec3 localDirection = SableCompatUtil.toLocalDirection(level, localEyePos, globalDirection);

        double dx = localDirection.x;
        double dy = localDirection.y;
        double dz = localDirection.z;
        // Puts the direction into the mount frame like the tracking code, so the limits and
        // rebuilt angles follow the same convention.
        if (upsideDown) { dx = -dx; dy = -dy; }

        double dh = Math.sqrt(dx * dx + dz * dz);
        float targetPitch = (float) (-(Mth.atan2(dy, dh) * (180 / Math.PI)));

        if (targetPitch >= blockEntity.MAX_PITCH_UP && targetPitch <= blockEntity.MAX_PITCH_DOWN) {
            float targetYaw = (float) (Mth.atan2(dz, dx) * (180 / Math.PI) - 180);
            
            // --- SABLE: Check Spawn Line of Sight ---
            Vec3 localLookVec = Vec3.directionFromRotation(targetPitch, targetYaw + 90);
            // getVec3 negates x and y again for an upside-down mount, taking the frame-relative
            // look vector back to block-local space before adding the offsets.
            Vec3 localSpawnPos = getVec3(blockEntity, upsideDown, localLookVec);
            Vec3 globalSpawnPos = SableCompatUtil.toGlobalPos(level, localSpawnPos);
            
            net.minecraft.world.level.ClipContext preCheck = new net.minecraft.world.level.ClipContext(
                globalSpawnPos, 
                aimPoint, 
                net.minecraft.world.level.ClipContext.Block.COLLIDER, 
                net.minecraft.world.level.ClipContext.Fluid.NONE, 
                CollisionContext.empty());
            net.minecraft.world.phys.BlockHitResult preHit = level.clip(preCheck);
            // Clear when the ray misses every block or stops within 1 block of the aim point, the
            // same rule as the firing check.
            boolean clearPath = (preHit.getType() == net.minecraft.world.phys.HitResult.Type.MISS) || 
                                (preHit.getLocation().distanceToSqr(aimPoint) < 1.0);

            if (clearPath && !blockEntity.isAllyInLineOfFire(level, globalSpawnPos, aimPoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets to the no-target state and re-centres the idle sweep on the current yaw. Setting
     * idleTicks to 0 makes the next idle tick start a new sweep. The block update tells clients to
     * stop tracking.
     */
    private void clearTarget(Level level, BlockPos pos, BlockState state) {
        targetEntityId = -1;
        idleCenterYaw = currentYaw; 
        idleTicks = 0;
        setChanged();
        level.sendBlockUpdated(pos, state, state, 3);
    }

    /**
     * Finds whether an ally's slightly widened hitbox crosses the segment from startPos to endPos.
     * Allies are players with access to the turret and owned pets whose owner matches the turret's
     * owner or shares a group with it.
     */
    private boolean isAllyInLineOfFire(Level level, Vec3 startPos, Vec3 endPos) {
        // Entities are first gathered from a box around the segment widened by 0.5; the exact
        // crossing test is done per entity below.
        AABB lineOfFireBox = new AABB(startPos, endPos).inflate(0.5);
        java.util.List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, lineOfFireBox);

        for (LivingEntity ent : entities) {
            boolean isAlly = false;
            if (ent instanceof Player p) {
                if (canAccess(p)) isAlly = true;
            } else if (ent instanceof net.minecraft.world.entity.OwnableEntity pet) {
                // Pets without an owner are never counted as allies.
                UUID petOwner = pet.getOwnerUUID();
                if (petOwner != null) {
                    if (this.getOwner().equals(petOwner)) isAlly = true;
                    else if (!this.getOwner().equals(net.minecraft.Util.NIL_UUID) && level instanceof net.minecraft.server.level.ServerLevel) {
                        // Group lookups need the server, so they run only on a ServerLevel, and
                        // only when the turret has an owner other than NIL_UUID.
                        GroupManager manager = GroupManager.get(level.getServer());
                        if (manager.areInSameGroup(this.getOwner(), petOwner)) isAlly = true;
                    }
                }
            }
            
            // Widening the ally box by 0.3 keeps bullets from grazing an ally standing next to the
            // line. AABB.clip returns a hit only when the segment crosses the box.
            if (isAlly && ent.getBoundingBox().inflate(0.3).clip(startPos, endPos).isPresent()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Barrel tip for a look vector already in the mount frame, used by isAimValid; the block
     * position is already local, so no conversion is needed before the caller moves the result to
     * world space.
     */
    @NotNull
    private static Vec3 getVec3(TurretBlockEntity blockEntity, boolean upsideDown, Vec3 localLookVec) {
        double dx = localLookVec.x;
        double dy = localLookVec.y;
        double dz = localLookVec.z;
        if (upsideDown) { dx = -dx; dy = -dy; }

        // 0.6 blocks from the pivot. fireBullet spawns the real bullet 0.7 out, so these checks
        // start just behind the spawn point.
        double barrelLength = 0.6f;

        // SABLE: block pos is already in local space
        net.minecraft.core.BlockPos pos = blockEntity.getBlockPos();
        return new Vec3(
                pos.getX() + 0.5 + dx * barrelLength,
                pos.getY() + (upsideDown ? 0.25 : 0.75) + dy * barrelLength,
                pos.getZ() + 0.5 + dz * barrelLength);
    }

    /**
     * Barrel tip for the turret's current yaw and pitch, used just before firing; same offsets as
     * the other getVec3.
     */
    @NotNull
    private static Vec3 getVec3(BlockPos pos, TurretBlockEntity blockEntity, boolean upsideDown) {
        Vec3 localLookVec = Vec3.directionFromRotation(blockEntity.currentPitch, blockEntity.currentYaw + 90);
        double dx = localLookVec.x;
        double dy = localLookVec.y;
        double dz = localLookVec.z;
        if (upsideDown) { dx = -dx; dy = -dy; }

        double barrelLength = 0.6f;

        return new Vec3(
                pos.getX() + 0.5 + dx * barrelLength,
                pos.getY() + (upsideDown ? 0.25 : 0.75) + dy * barrelLength,
                pos.getZ() + 0.5 + dz * barrelLength);
    }

    /**
     * Tries three points in fixed order, centre then near the top then near the bottom, and
     * returns the first one a ray from turretEyePos reaches. Returns null when all three are
     * blocked. Both ticks call it, and the server treats null as losing the target.
     */
    @Nullable
    public Vec3 getVisibleTargetPoint(Level level, Vec3 turretEyePos, Entity target) {
        AABB box = target.getBoundingBox();
        Vec3 targetCenter = box.getCenter();

        if (isPointVisible(level, turretEyePos, targetCenter)) return targetCenter;

        // 0.2 inside the top of the box so the point stays inside the hitbox rather than on its
        // edge.
        Vec3 targetHead = new Vec3(targetCenter.x, box.maxY - 0.2, targetCenter.z);
        if (isPointVisible(level, turretEyePos, targetHead)) return targetHead;

        Vec3 targetLegs = new Vec3(targetCenter.x, box.minY + 0.2, targetCenter.z);
        if (isPointVisible(level, turretEyePos, targetLegs)) return targetLegs;

        return null;
    }

    /**
     * A ray test against block collision shapes, ignoring fluids. A hit counts as blocked unless
     * it is on the turret's own block, in which case the ray is cast again from just past that
     * point.
     */
    public boolean isPointVisible(Level level, Vec3 start, Vec3 end) {
        // SABLE: start/end are expected to be GLOBAL coordinates here
        net.minecraft.world.level.ClipContext ctx = new net.minecraft.world.level.ClipContext(
            start,
            end,
            net.minecraft.world.level.ClipContext.Block.COLLIDER,
            net.minecraft.world.level.ClipContext.Fluid.NONE,
            CollisionContext.empty());

        net.minecraft.world.phys.BlockHitResult result = level.clip(ctx);

        if (result.getType() == net.minecraft.world.phys.HitResult.Type.MISS) {
            return true;
        }

        // Ray hit the turret's own block: continue it just past the hit point
        if (this.getBlockPos().equals(result.getBlockPos())) {
            // Moving 0.02 past the hit point along the ray gets the second ray out of the turret's
            // own shape, so it is not hit again at once.
            Vec3 dir = end.subtract(start).normalize();
            Vec3 continued = result.getLocation().add(dir.scale(0.02));

            net.minecraft.world.level.ClipContext ctx2 = new net.minecraft.world.level.ClipContext(
                continued,
                end,
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE,
                CollisionContext.empty());
            return level.clip(ctx2).getType() == net.minecraft.world.phys.HitResult.Type.MISS;
        }

        return false;
    }

    /**
     * Counts kills for the menu's display and marks the entity for saving; it does not send a
     * block update itself.
     */
    public void addKill() {
        this.killCount++;
        setChanged();
    }
    
    public boolean hasAmmo() {
        return currentBullets > 0;
    }

    /**
     * Drives the idle sweep, one call per idle tick on both sides. Tick 1 sets the first goal at
     * centre + 30°. Ticks 2 to 20 only wait. From tick 21 the yaw turns 1° per tick, and on
     * reaching a goal it pauses 20 ticks and heads for the other side. Example with centre 0: turn
     * to 30 in about 30 ticks, pause, then swing to -30 in about 60 ticks.
     */
    private void processIdleMovement() {
        idleTicks++;

        // idleTicks is cleared whenever a target is tracked or dropped, so each new idle phase
        // starts here with the sweep heading right.
        if (idleTicks == 1) {
            sweepingRight = true;
            idleTargetYaw = idleCenterYaw + SWEEP_ANGLE;
            idlePauseTicks = 0; // reset Idle Pause
        } else if (idleTicks > IDLE_DELAY) {
            // --- 1. TICK THE PAUSE ---
            // If we are waiting, do NOT update rotation. Just count down.
            if (idlePauseTicks > 0) {
                idlePauseTicks--;
                return; 
            }

            // --- 2. SMOOTH ROTATION ---
            this.currentYaw = Mth.approachDegrees(this.currentYaw, idleTargetYaw, IDLE_ROTATION_SPEED);

            // Within 1° counts as arrived; approachDegrees steps at most 1°, so the next step
            // would land on the goal anyway.
            float diff = Math.abs(Mth.degreesDifference(this.currentYaw, idleTargetYaw));

            // --- 3. TRIGGER PAUSE AT DESTINATION ---
            if (diff < IDLE_ROTATION_SPEED) {
                // Each arrival flips the side, so the goal alternates between centre + 30° and
                // centre - 30°.
                this.sweepingRight = !this.sweepingRight;
                this.idleTargetYaw = idleCenterYaw + (this.sweepingRight ? SWEEP_ANGLE : -SWEEP_ANGLE);
                
                // Set the pause timer! Turret will now stop and wait.
                this.idlePauseTicks = IDLE_PAUSE_DURATION; 
            }
        }
    }

    /**
     * Client copy of the aiming so the turret model moves every frame rather than jumping on block
     * updates. It uses the synced targetEntityId with no target checks, aims at the entity's
     * centre if no point can be seen, and clamps pitch instead of dropping the target. It never
     * fires; shots come from the server.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, TurretBlockEntity blockEntity) {
        // Null here means there is no world to query, so nothing is moved.
        if (level == null) return; // Safety
        blockEntity.prevYaw = blockEntity.currentYaw;
        blockEntity.prevPitch = blockEntity.currentPitch;

        // Recoil is stored before decaying so the renderer can blend between the two values.
        blockEntity.prevRecoil = blockEntity.recoil;
        if (blockEntity.recoil > 0) {
            blockEntity.recoil = Math.max(0, blockEntity.recoil - 0.08f);
        }

        if (blockEntity.targetEntityId != -1) {
            blockEntity.idleTicks = 0;
            // The client also clears the pause so the idle sweep starts again from scratch after
            // tracking.
            blockEntity.idlePauseTicks = 0;
            
            Entity target = level.getEntity(blockEntity.targetEntityId);
            // A target not loaded on this client leaves the turret holding its current angles
            // until the server changes the target.
            if (target != null && target.isAlive()) {
                // --- SABLE: Client Tick uses Local Coordinates for bodies ---
                boolean upsideDown = state.hasProperty(TurretBlock.UPSIDE_DOWN) && state.getValue(TurretBlock.UPSIDE_DOWN);
                Vec3 localEyePos = new Vec3(
                        pos.getX() + 0.5, 
                        pos.getY() + (upsideDown ? 0.40 : 0.60), 
                        pos.getZ() + 0.5);
                Vec3 globalEyePos = SableCompatUtil.toGlobalPos(level, localEyePos);

                Vec3 aimPoint = blockEntity.getVisibleTargetPoint(level, globalEyePos, target);
                // Unlike the server, a blocked target still gets tracked toward its centre so the
                // model keeps pointing at it.
                if (aimPoint == null) aimPoint = target.getBoundingBox().getCenter();
                
                double dist = globalEyePos.distanceTo(aimPoint);
                double bulletSpeedBlocksPerTick = 4.0;
                double timeToHit = dist / bulletSpeedBlocksPerTick;
                Vec3 velocity = target.getDeltaMovement();
                Vec3 predictedPos = aimPoint.add(velocity.scale(timeToHit));

                // Same lead rule as the server: fall back to the plain aim point if the lead point
                // is blocked, so both sides compute the same angles.
                if (!blockEntity.isPointVisible(level, globalEyePos, predictedPos)) predictedPos = aimPoint;

                Vec3 globalDirection = predictedPos.subtract(globalEyePos);
                
                // --- SABLE ---
                // Use the shared utility to transform vector back to local
                Vec3 localDirection = SableCompatUtil.toLocalDirection(level, localEyePos, globalDirection);

                double dx = localDirection.x; double dy = localDirection.y; double dz = localDirection.z;
                if (upsideDown) { dx = -dx; dy = -dy; }

                double distanceXZ = Math.sqrt(dx * dx + dz * dz);
                float targetYaw = (float) (Mth.atan2(dz, dx) * (180 / Math.PI) - 180);
                float targetPitch = (float) (-(Mth.atan2(dy, distanceXZ) * (180 / Math.PI)));
                // Clamping keeps the model within the barrel's range even when the server would
                // have dropped this target.
                targetPitch = Mth.clamp(targetPitch, blockEntity.MAX_PITCH_UP, blockEntity.MAX_PITCH_DOWN);

                blockEntity.currentYaw = Mth.approachDegrees(blockEntity.currentYaw, targetYaw, blockEntity.ROTATION_SPEED);
                blockEntity.currentPitch = Mth.approachDegrees(blockEntity.currentPitch, targetPitch, blockEntity.ROTATION_SPEED);
            }
        } else {
            // Same idle path as the server, so both sides sweep alike without the sweep being
            // synced.
            blockEntity.currentPitch = Mth.approachDegrees(blockEntity.currentPitch, 0, blockEntity.ROTATION_SPEED / 2);
            blockEntity.processIdleMovement();
        }
    }

    /**
     * Spends one round and spawns a projectile along the current yaw and pitch, then plays the
     * sound, sends recoil to clients and sends muzzle particles. The angles are turned into a
     * local look vector, then into a world-space spawn point and velocity, so a turret on a moving
     * structure shoots where its barrel points.
     */
    private void fireBullet(Level level, BlockPos pos) {
        // Guard so a call with an empty magazine spawns nothing and the count never goes below 0.
        if (currentBullets <= 0) return;

        currentBullets--;
        setChanged();
        
        // Sync the empty magazine state to clients
        if (currentBullets == 0 && this.level != null) {
            this.level.sendBlockUpdated(pos, getBlockState(), getBlockState(), 3);
        }

        boolean upsideDown = getBlockState().hasProperty(TurretBlock.UPSIDE_DOWN) && getBlockState().getValue(TurretBlock.UPSIDE_DOWN);
        
        // --- SABLE: Spawn bullet based on LOCAL rotation ---
        Vec3 localLookVec = Vec3.directionFromRotation(currentPitch, currentYaw + 90);
        // Takes the mount-frame look vector back to block-local space for an upside-down turret.
        double dx = localLookVec.x; double dy = localLookVec.y; double dz = localLookVec.z;
        if (upsideDown) { dx = -dx; dy = -dy; }

        // The bullet starts 0.7 blocks out from the pivot, and the flash appears 1.7 blocks out,
        // past the muzzle.
        double spawnOffset = 0.7f;
        Vec3 localSpawnPos = new Vec3(
                pos.getX() + 0.5 + dx * spawnOffset, 
                pos.getY() + (upsideDown ? 0.25 : 0.75) + dy * spawnOffset, 
                pos.getZ() + 0.5 + dz * spawnOffset);
        
        Vec3 globalSpawnPos = SableCompatUtil.toGlobalPos(level, localSpawnPos);

        double particleOffset = 1.7f;
        Vec3 localParticlePos = new Vec3(
                pos.getX() + 0.5 + dx * particleOffset, 
                pos.getY() + (upsideDown ? 0.25 : 0.75) + dy * particleOffset, 
                pos.getZ() + 0.5 + dz * particleOffset);
        Vec3 globalParticlePos = SableCompatUtil.toGlobalPos(level, localParticlePos);

        // --- SABLE: Bullet trajectory must use Global Velocity ---
        // Convert local "look" vector to Global vector for the bullet velocity
        Vec3 correctedLocalLookVec = new Vec3(dx, dy, dz);
        // The direction must be turned into world space separately from the positions, or a
        // rotated structure would fire along its unrotated axis.
        Vec3 globalLookVec = SableCompatUtil.toGlobalDirection(level, localSpawnPos, correctedLocalLookVec);

        // The projectile carries the turret position, bullet type and owner, so its own code can
        // tell where it came from and whom it should spare.
        TurretProjectileEntity bullet = new TurretProjectileEntity(level, globalSpawnPos.x, globalSpawnPos.y, globalSpawnPos.z);
        bullet.setSourcePos(pos);
        bullet.setBulletType(this.loadedBulletType);
        bullet.setTurretOwner(this.getOwner(), this.getOwnerName());
        // Use Global vectors
        bullet.shoot(globalLookVec.x, globalLookVec.y, globalLookVec.z, 4.0F, 0.0F);
        
        // Speed 4.0 matches the lead prediction's blocks-per-tick figure; inaccuracy 0 makes the
        // shot exact.
        level.addFreshEntity(bullet);

        // The sound is played at the block that holds the world-space flash point, and null as the
        // player means every nearby player hears it.
        level.playSound(null, net.minecraft.core.BlockPos.containing(globalParticlePos),
                com.zenlatec.simplelogistics.core.registry.ModSounds.TURRET_SHOOT.get(), net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
        
        // Block event id 1 reaches triggerEvent on clients, which starts the recoil animation.
        level.blockEvent(pos, this.getBlockState().getBlock(), 1, 0);

        // Particles are sent from the server so every nearby client sees them.
        if (level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            // Spawn particles at Global Particle Pos with Global Vectors
            net.minecraft.util.RandomSource random = level.getRandom();
            // Count 0 makes sendParticles use the x/y/z values as a direction and the last value
            // as speed, so each flame flies roughly along the barrel with a small random spread.
            for (int i = 0; i < 3; i++) {
                double spread = 0.1;
                double xSpeed = globalLookVec.x + (random.nextDouble() - 0.5) * spread;
                double ySpeed = globalLookVec.y + (random.nextDouble() - 0.5) * spread;
                double zSpeed = globalLookVec.z + (random.nextDouble() - 0.5) * spread;
                double speed = 0.1;
                serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME, globalParticlePos.x, globalParticlePos.y,
                        globalParticlePos.z, 0, xSpeed, ySpeed, zSpeed, speed);
            }
            // Eight smoke puffs with wider spread and random speed between 0.195 and 0.39 after
            // the 1.3 factor.
            for (int i = 0; i < 8; i++) {
                double spread = 0.3;
                double speed = 0.15 + random.nextDouble() * 0.15;
                double xSpeed = globalLookVec.x + (random.nextDouble() - 0.5) * spread;
                double ySpeed = globalLookVec.y + (random.nextDouble() - 0.5) * spread;
                double zSpeed = globalLookVec.z + (random.nextDouble() - 0.5) * spread;
                serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF, globalParticlePos.x, globalParticlePos.y, globalParticlePos.z, 0,
                        xSpeed, ySpeed, zSpeed, speed * 1.3);
            }
        }
    }

    /**
     * Loads a magazine only when the turret is empty: it takes one from slot 0, sets the bullet
     * type from that item, fills the count to MAGAZINE_CAPACITY and syncs clients. Nothing happens
     * if the slot is empty.
     */
    private void tryReload() {
        if (this.currentBullets <= 0) {
            ItemStack stack = this.inventory.getStackInSlot(0);
            
            if (!stack.isEmpty() && stack.is(ModItemTagProvider.MAGAZINES)) {
                // Update Bullet Type based on Item
                if (stack.is(ModItems.PIERCING_ROUNDS_MAGAZINE.get())) {
                    // Any magazine that is neither the piercing nor the explosive item loads as
                    // normal rounds.
                    this.loadedBulletType = TurretProjectileEntity.BulletType.PIERCING;
                } else if (stack.is(ModItems.EXPLOSIVE_ROUNDS_MAGAZINE.get())) {
                    this.loadedBulletType = TurretProjectileEntity.BulletType.EXPLOSIVE;
                } else {
                    this.loadedBulletType = TurretProjectileEntity.BulletType.NORMAL;
                }

                // Consume Item
                stack.shrink(1);
                
                // Set Ammo
                this.currentBullets = MAGAZINE_CAPACITY;
                // The count is reset to the full 50 whatever was left before, which is only
                // reached at 0.
                setChanged();
                
                if (this.level != null) {
                    this.level.sendBlockUpdated(this.getBlockPos(), this.getBlockState(), this.getBlockState(), 3); // FLAG 3 = Client Sync
                }
            }
        }
    }

    /**
     * Sets all three yaw values at once so the first frame has no blend from 0 and the idle sweep
     * centres on the placement direction.
     */
    public void setInitialYaw(float yaw) {
        this.currentYaw = yaw;
        this.prevYaw = yaw;
        this.idleCenterYaw = yaw; 
    }

    /**
     * Handles block event id 1 from fireBullet by starting recoil; other ids go to the parent.
     */
    @Override
    public boolean triggerEvent(int id, int type) {
        if (id == 1) {
            this.recoil = 1.0f;
            return true;
        }
        return super.triggerEvent(id, type);
    }

    /**
     * The same method builds the client update tag through saveWithoutMetadata, so every field
     * here is both saved and sent to clients.
     */
    @Override
    protected void saveAdditional(CompoundTag compoundTag, HolderLookup.Provider provider) {
        super.saveAdditional(compoundTag, provider);
        compoundTag.putInt("TargetId", targetEntityId);
        compoundTag.putFloat("CurrentYaw", currentYaw);
        compoundTag.putFloat("CurrentPitch", currentPitch);
        compoundTag.putFloat("IdleCenterYaw", idleCenterYaw);
        compoundTag.put("Inventory", inventory.serializeNBT(provider));
        compoundTag.putInt("CurrentBullets", currentBullets);
        compoundTag.putString("LoadedBulletType", loadedBulletType.name());
        compoundTag.putInt("KillCount", killCount);
        compoundTag.putBoolean("AttackPlayers", attackPlayers);
    }

    /**
     * Each key is read only if present, so a tag missing a field keeps the current value or
     * default.
     */
    @Override
    protected void loadAdditional(CompoundTag compoundTag, HolderLookup.Provider provider) {
        super.loadAdditional(compoundTag, provider);
        if (compoundTag.contains("TargetId")) targetEntityId = compoundTag.getInt("TargetId");
        // prev values are set equal to the loaded ones so the renderer does not blend from a stale
        // angle after a load or sync.
        if (compoundTag.contains("CurrentYaw")) {
            currentYaw = compoundTag.getFloat("CurrentYaw");
            prevYaw = currentYaw;
        }
        if (compoundTag.contains("CurrentPitch")) {
            currentPitch = compoundTag.getFloat("CurrentPitch");
            prevPitch = currentPitch;
        }
        if (compoundTag.contains("IdleCenterYaw")) {
            idleCenterYaw = compoundTag.getFloat("IdleCenterYaw");
        }
        if (compoundTag.contains("Inventory"))
            inventory.deserializeNBT(provider, compoundTag.getCompound("Inventory"));
        if (compoundTag.contains("CurrentBullets"))
            currentBullets = compoundTag.getInt("CurrentBullets");
        // An unknown bullet-type name falls back to NORMAL instead of failing the load.
        if (compoundTag.contains("LoadedBulletType")) {
            try {
                loadedBulletType = TurretProjectileEntity.BulletType.valueOf(compoundTag.getString("LoadedBulletType"));
            } catch (IllegalArgumentException e) {
                loadedBulletType = TurretProjectileEntity.BulletType.NORMAL;
            }
        }
        if (compoundTag.contains("KillCount")) this.killCount = compoundTag.getInt("KillCount");
        if (compoundTag.contains("AttackPlayers")) 
        this.attackPlayers = compoundTag.getBoolean("AttackPlayers");
    }

    /**
     * Makes sendBlockUpdated send a data packet built from getUpdateTag, which is how clients get
     * the target, angles, ammo and settings.
     */
    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Sends the full saved state, inventory included, in the update tag.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }
}
