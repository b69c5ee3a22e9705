/*
 * Runs the mod's Jade providers for three blocks placed in the server world and compares the
 * tooltip text and item elements: an owned radar monitor, a surface ore and a pipe whose west arm
 * faces a chest. The tooltip helper first runs every server data provider registered for the block
 * entity's type, all filling one tag. It then runs every client component registered for the
 * block's type with that tag and returns the tooltip's lines. Each line is a list of elements, and
 * the text helper joins their texts.
 */
package com.zenlatec.simplelogistics.content.compat.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.group.OwnedBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.host.CompatHost;
import net.neoforged.fml.loading.host.Network;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.Test;

import snownee.jade.api.ui.IElement;
import snownee.jade.impl.BlockAccessorImpl;
import snownee.jade.impl.Element;
import snownee.jade.impl.Tooltip;

class JadePluginTest {

    @Test
    void eachProviderAddsItsLinesForItsBlock() {
        TestHost.load();
        // A viewing player logs in only when there is no local player yet, so a viewer left by an
        // earlier test is reused.
        if (Network.localPlayer == null) TestHost.player("JadeViewer");
        ServerPlayer owner = TestHost.player("JadeOwner");
        ServerLevel level = ServerHost.server.overworld();
        // The ore sits one block east of the monitor, the chest two blocks south of it, and the
        // pipe directly east of the chest.
        BlockPos monitor = new BlockPos(7000, 70, 30), ore = monitor.east(), chest = monitor.south().south(), pipe = chest.east();

        level.setBlock(monitor, ModBlocks.RADAR_MONITOR.get().defaultBlockState(), 3);
        ((OwnedBlockEntity) level.getBlockEntity(monitor)).setOwner(owner.getUUID());
        // The owner line is the translated label, a colon and the name of the player whose UUID
        // was set as owner.
        assertEquals(tr("gui.simplelogistics.owner") + ": JadeOwner", text(tooltip(level, monitor, Vec3.atCenterOf(monitor)).getFirst()));

        level.setBlock(ore, ModBlocks.SURFACE_ORE.get().defaultBlockState(), 3);
        List<List<IElement>> oreLines = tooltip(level, ore, Vec3.atCenterOf(ore));
        assertEquals(Items.RAW_IRON, ((Element) oreLines.getFirst().getFirst()).stack().getItem());
        // The first line of the ore starts with an item element for raw iron, and its text begins
        // with the amount 100.
        assertTrue(text(oreLines.getFirst()).startsWith("100× "));

        // The filter of the pipe arm looked at: loading until the server's preview arrives.
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        owner.getInventory().items.set(0, new ItemStack(ModBlocks.OAK_PIPE.get()));
        // Clicking the chest's east face with the pipe places it at chest.east(), so the pipe's
        // west arm points at the chest.
        owner.gameMode.useItemOn(owner, level, owner.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(chest).add(0.45, 0, 0), Direction.EAST, chest, false));
        ((PipeBlockEntity) level.getBlockEntity(pipe)).getOrCreateFilter(Direction.WEST).filteredItems.add(new ItemStack(Items.DIAMOND));
        // Aiming 0.4 west of the pipe's centre hits the west arm, the side where the filter was
        // set.
        Vec3 westArm = Vec3.atCenterOf(pipe).add(-0.4, 0, 0);
        assertEquals(tr("gui.simplelogistics.filter.loading"), text(tooltip(level, pipe, westArm).getFirst()));
        // One server tick delivers the preview; after it the first line reads accepts and the
        // second shows the diamond.
        ServerHost.tick();
        List<List<IElement>> filterLines = tooltip(level, pipe, westArm);
        assertEquals(tr("gui.simplelogistics.filter.accepts"), text(filterLines.getFirst()));
        assertEquals(Items.DIAMOND, ((Element) filterLines.get(1).getFirst()).stack().getItem());
        // The middle of the pipe, toward no inventory, shows nothing.
        assertTrue(tooltip(level, pipe, Vec3.atCenterOf(pipe).add(0, 0.4, 0)).isEmpty());
    }

    /** What Jade shows for a looked-at block: the server providers fill the data, then the client providers draw. */
    private static List<List<IElement>> tooltip(ServerLevel level, BlockPos pos, Vec3 hit) {
        // Every accessor uses the UP face, so only the hit position decides which part of the pipe
        // is looked at.
        BlockState state = level.getBlockState(pos);
        BlockEntity entity = level.getBlockEntity(pos);
        BlockHitResult hitResult = new BlockHitResult(hit, Direction.UP, pos, false);
        CompoundTag data = new CompoundTag();
        CompatHost.JADE.blockDataProviders.forEach((type, providers) -> {
            // Each server provider gets a new accessor with an empty tag and writes into the
            // shared data tag.
            if (type.isInstance(entity)) providers.forEach(p -> p.appendServerData(data, new BlockAccessorImpl(state, entity, hitResult, new CompoundTag(), false)));
        });
        Tooltip tooltip = new Tooltip();
        CompatHost.JADE.blockComponents.forEach((type, providers) -> {
            // The client components get accessors that carry the filled data tag, and null as
            // their third argument.
            if (type.isInstance(state.getBlock())) providers.forEach(p -> p.appendTooltip(tooltip, new BlockAccessorImpl(state, entity, hitResult, data, false), null));
        });
        return tooltip.lines;
    }

    private static String tr(String key) {
        // Resolves a translation key to its text, so the expected strings follow the loaded
        // language.
        return Component.translatable(key).getString();
    }

    private static String text(List<IElement> line) {
        StringBuilder text = new StringBuilder();
        // Item elements carry no text and are skipped, so only the text parts of a line are
        // joined.
        for (IElement element : line) if (((Element) element).text() != null) text.append(((Element) element).text().getString());
        return text.toString();
    }
}
