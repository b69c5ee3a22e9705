/*
 * Tests the Sable sub-level compatibility on a loaded test server. The first test shows that at a
 * position outside the plot grid the lookups return nothing or the position unchanged. It also
 * shows that SubLevelTrackingSystem asks to load a nearby point only while the player has the
 * radar's menu open, and only within the radar's range. The second test builds a sub-level and
 * puts an owned radar and a loaded turret on its plot. It then checks the radar's saved record and
 * centre, the turret's aim and the radar's removal, all judged by where the sub-level's pose moves
 * them.
 */
package com.zenlatec.simplelogistics.content.compat.sable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.group.OwnedBlockEntity;
import com.zenlatec.simplelogistics.content.radar.RadarBlockEntity;
import com.zenlatec.simplelogistics.content.radar.RadarManager;
import com.zenlatec.simplelogistics.content.radar.RadarMenu;
import com.zenlatec.simplelogistics.content.turret.TurretBlockEntity;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModItems;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelTrackingSystem;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.host.ServerHost;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

class SableCompatTest {

    @Test
    void withSableTheSubLevelLookupsRunAndPlayersWatchingARadarLoadSubLevelsInItsRange() {
        TestHost.load();
        ServerLevel level = ServerHost.server.overworld();
        ServerPlayer player = TestHost.player("SableWatcher");
        BlockPos radar = new BlockPos(7000, 70, 90);

        // Outside the plot grid: no sub-level holds the position, positions stay as they are, and a sub-level
        // recorded there counts as gone, as no plot can hold it.
        assertNull(SableCompatUtil.getSubLevelUUID(level, radar));
        assertFalse(SableCompatUtil.isLogicalPos(level, radar));
        // A random sub-level id recorded at a position outside the grid reports as missing,
        // because no plot there could hold it.
        assertTrue(SableCompatUtil.isSubLevelMissing(level, UUID.randomUUID(), radar));
        assertEquals(radar, SableCompatUtil.toGlobalPos(level, radar));
        assertEquals(new Vec3(1.5, 2, -3), SableCompatUtil.toGlobalPos(level, new Vec3(1.5, 2, -3)));

        // Flag 3 is the usual Minecraft update mask: neighbours are notified and clients are sent
        // the change.
        level.setBlock(radar, ModBlocks.RADAR.get().defaultBlockState(), 3);
        ((OwnedBlockEntity) level.getBlockEntity(radar)).setOwner(player.getUUID());
        // One tick lets the freshly placed and owned radar run on the server before range is
        // queried.
        ServerHost.tick();
        SubLevelTrackingSystem tracking = new SubLevelTrackingSystem();
        // near is 10 blocks east of the radar and far is 5000 blocks east, so the radar's range
        // must fall between the two.
        Vector3d near = new Vector3d(radar.getX() + 10, 70, radar.getZ()), far = new Vector3d(radar.getX() + 5000, 70, radar.getZ());
        // The radar is placed and owned, yet nothing loads, because no one is watching it yet.
        assertFalse(tracking.shouldLoad(player, near));

        // With an empty main hand, useItemOn opens the block instead of placing or using an item.
        player.getInventory().items.set(player.getInventory().selected, ItemStack.EMPTY);
        // atCenterOf plus 0.5 in y is the centre of the top face, which matches Direction.UP.
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(radar).add(0, 0.5, 0), Direction.UP, radar, false));
        assertInstanceOf(RadarMenu.class, player.containerMenu);
        assertTrue(tracking.shouldLoad(player, near));
        assertFalse(tracking.shouldLoad(player, far));
        // Closing the menu ends the watch, so the player stops counting for the radar's range.
        player.closeContainer();
    }

    @Test
    void aRadarAndATurretOnASubLevelWorkWhereItsPoseMovesThemAndTheRadarGoesWithTheSubLevel() {
        TestHost.load();
        ServerLevel level = ServerHost.server.overworld();
        ServerPlayer owner = TestHost.player("SablePilot"), stranger = TestHost.player("SableStranger");
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        // Both blocks sit deep inside the plot grid, with the turret 3 blocks east of the radar on
        // the same plot.
        BlockPos radar = new BlockPos(12_800_040, 70, 12_800_040), turret = radar.offset(3, 0, 0);
        Vector3d move = new Vector3d(-12_792_800, 5, -12_799_800);
        SubLevel subLevel = container.addSubLevel(radar, move);
        // The expected world position is radar plus move: 12,800,040 - 12,792,800 = 7240, 70 + 5 =
        // 75 and 12,800,040 - 12,799,800 = 240, giving (7240, 75, 240).
        BlockPos global = radar.offset(-12_792_800, 5, -12_799_800);
        // Once the sub-level exists, the plot position counts as logical and maps through the pose
        // to global.
        assertTrue(SableCompatUtil.isLogicalPos(level, radar));
        assertEquals(global, SableCompatUtil.toGlobalPos(level, radar));

        // The radar records the sub-level it stands on and is centred where the pose puts it.
        level.setBlock(radar, ModBlocks.RADAR.get().defaultBlockState(), 3);
        ((OwnedBlockEntity) level.getBlockEntity(radar)).setOwner(owner.getUUID());
        UUID radarId = ((RadarBlockEntity) level.getBlockEntity(radar)).getRadarId();
        ServerHost.tick();
        RadarManager manager = RadarManager.get(level);
        // The manager's save output is searched for this radar's entry in its "Radars" list; if no
        // entry has this Id, orElseThrow fails the test.
        CompoundTag saved = manager.save(new CompoundTag(), level.registryAccess()).getList("Radars", Tag.TAG_COMPOUND).stream()
                .map(CompoundTag.class::cast).filter(t -> t.getUUID("Id").equals(radarId)).findFirst().orElseThrow();
        assertEquals(subLevel.getUniqueId(), saved.getUUID("SubLevelId"));
        // The stored centre is the posed world position, not the plot position.
        assertEquals(global, manager.getRadar(radarId).centerPos.pos());

        // The turret sees and shoots a stranger standing 8 blocks east of where the pose puts it, 12.8 million
        // blocks from its plot.
        level.setBlock(turret.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(turret, ModBlocks.TURRET.get().defaultBlockState(), 3);
        TurretBlockEntity gun = (TurretBlockEntity) level.getBlockEntity(turret);
        gun.setOwner(owner.getUUID());
        // Player targeting is off unless set, and a magazine in slot 0 gives the turret something
        // to fire.
        gun.setAttackPlayers(true);
        gun.inventory.insertItem(0, new ItemStack(ModItems.MAGAZINE.get()), false);
        // The turret's posed centre is x 7243.5, z 240.5, so a stranger at x 7251.5 stands 8
        // blocks east of it on the same z.
        stranger.setPos(global.getX() + 11.5, global.getY(), global.getZ() + 0.5);
        // The loop allows at most 100 ticks and stops as soon as the stranger dies.
        for (int i = 0; i < 100 && stranger.isAlive(); i++) ServerHost.tick();
        assertTrue(stranger.isDeadOrDying());

        // Once the sub-level is gone, the radar manager's check drops the radar recorded on it.
        assertNotNull(manager.getRadar(radarId));
        // After the sub-level is removed, one tick is enough for the manager to find it missing
        // and drop the radar.
        container.removeSubLevel(radar);
        ServerHost.tick();
        assertNull(manager.getRadar(radarId));
    }
}
