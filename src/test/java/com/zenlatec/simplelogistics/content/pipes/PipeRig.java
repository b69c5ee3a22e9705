package com.zenlatec.simplelogistics.content.pipes;

import com.zenlatec.simplelogistics.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.host.Network;
import net.neoforged.fml.loading.host.ServerHost;
import net.neoforged.neoforge.network.PacketDistributor;

/** Builds pipe set-ups for the pipe tests as a player would: chests by setblock, pipes by right clicks. */
public final class PipeRig {
    private PipeRig() {
    }

    public static ServerLevel level() {
        TestHost.load();
        return ServerHost.server.overworld();
    }

    /** A right click with the player's held item (slot 0) on the arm of {@code pos} toward {@code face}. */
    public static void click(ServerPlayer player, BlockPos pos, Direction face) {
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.45, face.getStepY() * 0.45, face.getStepZ() * 0.45);
        player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }

    public static void hold(ServerPlayer player, ItemStack stack) {
        player.getInventory().selected = 0;
        player.getInventory().items.set(0, stack);
    }

    public static void chest(BlockPos pos) {
        level().setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
    }

    public static ChestBlockEntity chestAt(BlockPos pos) {
        return (ChestBlockEntity) level().getBlockEntity(pos);
    }

    public static int count(BlockPos chestPos) {
        ChestBlockEntity chest = chestAt(chestPos);
        int n = 0;
        for (int i = 0; i < chest.getContainerSize(); i++) n += chest.getItem(i).getCount();
        return n;
    }

    /** Places {@code n} pipes of {@code pipe} from {@code from} (a block to click on) toward {@code dir}; returns the last. */
    public static BlockPos pipes(ServerPlayer player, Block pipe, BlockPos from, Direction dir, int n) {
        hold(player, new ItemStack(pipe, n));
        BlockPos at = from;
        for (int i = 0; i < n; i++) {
            click(player, at, dir);
            at = at.relative(dir);
        }
        return at;
    }

    /** A chest, {@code n} pipes toward {@code dir}, and a chest on the last pipe's insert face; returns the target chest. */
    public static BlockPos line(ServerPlayer player, Block pipe, BlockPos source, Direction dir, int n) {
        BlockPos target = source.relative(dir, n + 1);
        chest(source);
        chest(target);
        BlockPos last = pipes(player, pipe, source, dir, n);
        hold(player, ItemStack.EMPTY);
        click(player, last, dir);
        return target;
    }

    /** Server ticks, each with a short pause: the mod scans routes on its own threads, which a real server's 50 ms ticks leave time for. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            ServerHost.tick();
            try { Thread.sleep(1); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    /** The local (client) player, standing at {@code pos} so that the server accepts its edits there. */
    public static ServerPlayer localAt(BlockPos pos) {
        if (Network.localPlayer == null) TestHost.player("PipeLocal");
        ServerPlayer player = Network.localPlayer;
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        return player;
    }

    /** Sent by the client as the mod's screens send it, from next to {@code pos}; then a tick runs it. */
    public static void send(BlockPos pos, CustomPacketPayload payload) {
        localAt(pos);
        PacketDistributor.sendToServer(payload);
        tick(1);
    }

    /** Ticks until the condition holds, at most {@code max} ticks; gives the ticks it took. */
    public static int until(java.util.function.BooleanSupplier done, int max) {
        int n = 0;
        while (!done.getAsBoolean() && n < max) { tick(1); n++; }
        return n;
    }
}
