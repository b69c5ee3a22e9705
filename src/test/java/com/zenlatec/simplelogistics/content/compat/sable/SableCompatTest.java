package com.zenlatec.simplelogistics.content.compat.sable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.group.OwnedBlockEntity;
import com.zenlatec.simplelogistics.content.radar.RadarMenu;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import dev.ryanhcode.sable.sublevel.system.SubLevelTrackingSystem;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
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

        // A world without plots: no sub-level holds the position, none goes missing, positions stay as they are.
        assertNull(SableCompatUtil.getSubLevelUUID(level, radar));
        assertFalse(SableCompatUtil.isSubLevelMissing(level, UUID.randomUUID(), radar));
        assertEquals(radar, SableCompatUtil.toGlobalPos(level, radar));
        assertEquals(new Vec3(1.5, 2, -3), SableCompatUtil.toGlobalPos(level, new Vec3(1.5, 2, -3)));

        level.setBlock(radar, ModBlocks.RADAR.get().defaultBlockState(), 3);
        ((OwnedBlockEntity) level.getBlockEntity(radar)).setOwner(player.getUUID());
        ServerHost.tick();
        SubLevelTrackingSystem tracking = new SubLevelTrackingSystem();
        Vector3d near = new Vector3d(radar.getX() + 10, 70, radar.getZ()), far = new Vector3d(radar.getX() + 5000, 70, radar.getZ());
        assertFalse(tracking.shouldLoad(player, near));

        player.getInventory().items.set(player.getInventory().selected, ItemStack.EMPTY);
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(radar).add(0, 0.5, 0), Direction.UP, radar, false));
        assertInstanceOf(RadarMenu.class, player.containerMenu);
        assertTrue(tracking.shouldLoad(player, near));
        assertFalse(tracking.shouldLoad(player, far));
        player.closeContainer();
    }
}
