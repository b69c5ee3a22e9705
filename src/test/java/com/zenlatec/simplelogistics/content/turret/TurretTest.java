/*
 * Drives the turret block end to end: placing it as its owner, loading a magazine through the item
 * handler capability, shooting a hostile mob dead, sparing its owner and their group when player
 * attacks are on, and mirroring its state and recoil to the client. The first two tests take
 * players from TestHost.player and don't start a server themselves, while the third starts and
 * stops its own server around a logged-in client player. place and use act out a right click on a
 * block face. The nested Zombie records the source of the last hit it takes, so the kill can be
 * traced to the turret's damage type.
 */
package com.zenlatec.simplelogistics.content.turret;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.group.GroupManager;
import com.zenlatec.simplelogistics.content.turret.client.TurretRenderer;
import com.zenlatec.simplelogistics.content.turret.client.TurretScreen;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModDamageTypes;
import com.zenlatec.simplelogistics.core.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.host.ClientHost;
import net.neoforged.fml.loading.host.ServerHost;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TurretTest {

    /** A hostile mob standing in for a zombie; it keeps the damage source of its last hit. */
    static final class Zombie extends Mob implements Enemy {
        /**
         * One type is shared by every Zombie the tests spawn, sized like a vanilla zombie at 0.6
         * by 1.95 blocks.
         */
        static final EntityType<Zombie> TYPE = EntityType.Builder.<Zombie>of(Zombie::new, MobCategory.MISC).sized(0.6F, 1.95F).build("zombie");
        /**
         * Overwritten on each hurt call, so after death it holds the source of the final hit.
         */
        DamageSource lastHit;

        Zombie(EntityType<Zombie> type, Level level) {
            super(type, level);
        }

        @Override
        public boolean hurt(DamageSource source, float amount) {
            // Stored before super.hurt, so the source is kept even if the damage is refused.
            lastHit = source;
            return super.hurt(source, amount);
        }
    }

    @Test
    void turretLoadsAMagazineAndShootsAHostileMobDead() {
        ServerPlayer owner = TestHost.player("TurretOwner");
        // The tests keep their turrets apart: this one is at x 5100 z 0, the next at z 40, and the
        // client test's at x 5150.
        TurretBlockEntity turret = place(owner, new BlockPos(5100, 65, 0));
        ServerLevel level = owner.serverLevel();
        IItemHandler slots = level.getCapability(Capabilities.ItemHandler.BLOCK, turret.getBlockPos(), Direction.UP);
        // Only what the magazines tag holds goes in.
        assertEquals(1, slots.insertItem(0, new ItemStack(Items.DIAMOND), false).getCount());
        // insertItem returns what it didn't take. The diamond above came back with count 1, so it
        // was refused, and an empty leftover here means the magazine was taken whole.
        assertTrue(slots.insertItem(0, new ItemStack(ModItems.MAGAZINE.get()), false).isEmpty());

        Zombie zombie = new Zombie(Zombie.TYPE, level);
        // The zombie stands centred on the block 8 east of the turret (5108.5 against 5100).
        zombie.setPos(5108.5, 65, 0.5);
        level.addFreshEntity(zombie);
        // Ticks until the zombie dies, capped at 200 ticks, so a turret that never shoots ends the
        // loop and the assertions report it.
        for (int i = 0; i < 200 && zombie.isAlive(); i++) ServerHost.tick();

        assertTrue(zombie.isDeadOrDying());
        assertTrue(zombie.lastHit.is(ModDamageTypes.TURRET));
        // The update tag serves as a readout of the turret's state, keyed by name.
        CompoundTag state = turret.getUpdateTag(level.registryAccess());
        assertEquals(1, state.getInt("KillCount"));
        // One magazine shows 50 bullets in the other tests, so 45 left means five shots were fired
        // for this kill.
        assertEquals(45, state.getInt("CurrentBullets"));
        // The magazine's stack leaves slot 0 once loaded, so the slot is empty while bullets
        // remain.
        assertTrue(turret.inventory.getStackInSlot(0).isEmpty());
        assertTrue(turret.recoil > 0);
    }

    @Test
    void turretSetToAttackPlayersSparesItsOwnerAndTheirGroup() {
        ServerPlayer owner = TestHost.player("TurretKeeper"), mate = TestHost.player("TurretMate");
        ServerHost.runCommand(owner, "simplelogistics group invite TurretMate");
        ServerHost.runCommand(mate, "simplelogistics group accept TurretKeeper");
        ServerLevel level = owner.serverLevel();
        // The group has to exist before the turret decides whom to spare.
        assertTrue(GroupManager.get(level.getServer()).areInSameGroup(owner.getUUID(), mate.getUUID()));
        TurretBlockEntity turret = place(owner, new BlockPos(5100, 65, 40));
        turret.inventory.insertItem(0, new ItemStack(ModItems.MAGAZINE.get()), false);
        // The owner turns player attacks on with the menu's switch.
        use(owner, turret.getBlockPos(), Direction.UP);
        // Button 0 of the turret menu is the switch, pressed on the server side as a client button
        // press would.
        assertInstanceOf(TurretMenu.class, owner.containerMenu).clickMenuButton(owner, 0);
        owner.closeContainer();
        assertTrue(turret.doesAttackPlayers());

        // The owner stands 6 blocks east and the mate 6 blocks south, the same distance at which
        // the stranger is shot later. Only who they are keeps them safe.
        owner.setPos(5106.5, 65, 40.5);
        mate.setPos(5100.5, 65, 46.5);
        for (int i = 0; i < 40; i++) ServerHost.tick();
        CompoundTag state = turret.getUpdateTag(level.registryAccess());
        // TargetId -1 after 40 ticks means no target was picked, and 50 bullets means nothing was
        // fired.
        assertEquals(-1, state.getInt("TargetId"));
        assertEquals(50, state.getInt("CurrentBullets"));

        ServerPlayer stranger = TestHost.player("TurretStranger");
        // The stranger stands 6 blocks west, centred on the block (5094.5 against 5100).
        stranger.setPos(5094.5, 65, 40.5);
        // Capped at 100 ticks, so the loop ends even if the stranger is never killed.
        for (int i = 0; i < 100 && stranger.isAlive(); i++) ServerHost.tick();
        assertTrue(stranger.isDeadOrDying());
        // Owner and mate are still alive after the turret fired at a stranger standing as close as
        // they do.
        assertFalse(owner.isDeadOrDying() || mate.isDeadOrDying());
    }

    @Test
    void turretScreenSwitchTurnsPlayerAttacksOnAndTheClientDrawsTheTurret(@TempDir Path world) {
        // This test loads the host and starts a server in a JUnit temporary directory. The finally
        // block stops it even if an assertion fails.
        TestHost.load();
        ServerHost.start(world);
        try {
            // The first player on this server is the client's own.
            ServerPlayer dev = ServerHost.login("TurretDev");
            TurretBlockEntity turret = place(dev, new BlockPos(5150, 65, 0));
            turret.inventory.insertItem(0, new ItemStack(ModItems.MAGAZINE.get()), false);
            use(dev, turret.getBlockPos(), Direction.UP);
            ServerHost.tick();
            TurretScreen screen = assertInstanceOf(TurretScreen.class, ClientHost.minecraft.screen);
            // The client's copy of the menu reads 50, so the loaded ammo count reached the client.
            assertEquals(50, ((TurretMenu) ClientHost.minecraft.player.containerMenu).getAmmo());
            // The click at left + 36, top + 78 hits the screen's player attack switch, and the
            // change reaches the server on the next tick.
            ClientHost.click(screen.getGuiLeft() + 36, screen.getGuiTop() + 78, 0);
            ServerHost.tick();
            assertTrue(turret.doesAttackPlayers());
            // One more tick brings the block entity's new state to the client's copy.
            ServerHost.tick();
            TurretBlockEntity copy = assertInstanceOf(TurretBlockEntity.class, ClientHost.minecraft.level.getBlockEntity(turret.getBlockPos()));
            assertTrue(copy.doesAttackPlayers());
            // The renderer registered for the turret's block entity type must be a TurretRenderer.
            assertInstanceOf(TurretRenderer.class, ClientHost.BLOCK_ENTITY_RENDERERS.get(turret.getType()));

            // A shot reaches the client's copy as the turret's block event: its barrel recoils as it is drawn.
            Zombie zombie = new Zombie(Zombie.TYPE, dev.serverLevel());
            zombie.setPos(5158.5, 65, 0.5);
            dev.serverLevel().addFreshEntity(zombie);
            // Ticks until the bullet count drops below 50 (the first shot), capped at 100 ticks.
            for (int i = 0; i < 100 && turret.getUpdateTag(dev.serverLevel().registryAccess()).getInt("CurrentBullets") == 50; i++) ServerHost.tick();
            // Read right after the first shot, the client copy's recoil is above 0 and still below
            // 1.
            assertTrue(copy.recoil > 0 && copy.recoil < 1);
        } finally {
            ServerHost.stop();
        }
    }

    /** The owner places a turret on a stone floor, as a right click with the turret in hand does. */
    private static TurretBlockEntity place(ServerPlayer owner, BlockPos pos) {
        ServerLevel level = owner.serverLevel();
        // The owner stands at the turret's height, 6 blocks north of its centre (z - 5.5 against z
        // + 0.5), as a player clicking the floor would.
        owner.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 5.5);
        // The stone floor gives the turret a top face to be placed on.
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // The turret item goes into the selected slot, which is what use reads as the main hand
        // item.
        owner.getInventory().items.set(owner.getInventory().selected, new ItemStack(ModBlocks.TURRET.get()));
        // Clicking the floor's top face places the block one above it, at pos.
        use(owner, pos.below(), Direction.UP);
        ServerHost.tick();
        TurretBlockEntity turret = assertInstanceOf(TurretBlockEntity.class, level.getBlockEntity(pos));
        // The turret records its placer as owner, which the player attack test relies on.
        assertEquals(owner.getUUID(), turret.getOwner());
        return turret;
    }

    private static void use(ServerPlayer player, BlockPos pos, Direction face) {
        // Aims at the centre of the clicked face: for UP on (5100, 64, 0) the centre (5100.5,
        // 64.5, 0.5) plus half a step up gives (5100.5, 65.0, 0.5).
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        // useItemOn takes the server's path for a main hand right click on a block. The false
        // marks the hit as not inside the block.
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }
}
