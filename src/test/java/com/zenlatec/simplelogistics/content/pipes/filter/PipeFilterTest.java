/*
 * Exercises pipe filters through the same payloads the client screens send, passed to
 * PipeRig.send. One test puts a whitelist on an extract face and watches which items leave a
 * chest. Another walks through the numbered filter actions on a lone pipe and checks after each
 * one what test() lets through. A third checks the server's replies to preview and creative tab
 * requests, read back from Network.SENT. Action codes are plain ints, so the meaning given to each
 * here comes from the effects the test asserts.
 */
package com.zenlatec.simplelogistics.content.pipes.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.pipes.PipeRig;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.filter.attributes.InGroupAttribute;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.zenlatec.simplelogistics.core.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.loading.host.Network;

import org.junit.jupiter.api.Test;

class PipeFilterTest {
    /**
     * A lone pipe position shared by action, filter and passes. The preview test works on the
     * block above it instead.
     */
    private static final BlockPos PIPE = new BlockPos(1000, 70, 520);

    private static void action(Direction face, int action, ItemStack stack, String data) {
        PipeRig.send(PIPE, new UpdatePipeFilterPayload(PIPE, face, action, stack, data));
    }

    /**
     * Returns the face's current filter, or null once the last rule on that face has been removed.
     */
    private static PipeFilter filter(Direction face) {
        return ((PipeBlockEntity) PipeRig.level().getBlockEntity(PIPE)).getFilter(face);
    }

    /**
     * A face with no filter lets everything through, so null counts as passing.
     */
    private static boolean passes(Direction face, ItemLike item) {
        PipeFilter filter = filter(face);
        return filter == null || filter.test(new ItemStack(item), PipeRig.level());
    }

    @Test
    void aWhitelistOnTheExtractFaceLetsOnlyItsItemsOutAndTheModeFlipsIt() {
        ServerPlayer player = TestHost.player("PipeFilterer");
        BlockPos source = new BlockPos(1000, 70, 500);
        BlockPos target = PipeRig.line(player, ModBlocks.COPPER_PIPE.get(), source, Direction.EAST, 2);
        BlockPos pipe = source.east();
        // Action 1 with coal on the WEST face, which faces the source chest, makes that face a
        // whitelist of coal.
        PipeRig.send(pipe, new UpdatePipeFilterPayload(pipe, Direction.WEST, 1, new ItemStack(Items.COAL), ""));
        PipeRig.chestAt(source).setItem(0, new ItemStack(Items.PAPER, 4));
        PipeRig.chestAt(source).setItem(1, new ItemStack(Items.COAL, 4));
        PipeRig.tick(80);
        // Only the 4 coal leave, and the paper stays in slot 0.
        assertEquals(4, PipeRig.count(target));
        assertEquals(Items.PAPER, PipeRig.chestAt(source).getItem(0).getItem());

        // Action 0 with no item flips the whitelist into a blacklist of coal. The 4 paper then
        // leave too, and the target holds 4 + 4 = 8.
        PipeRig.send(pipe, new UpdatePipeFilterPayload(pipe, Direction.WEST, 0, ItemStack.EMPTY, ""));
        PipeRig.tick(80);
        assertEquals(8, PipeRig.count(target));
    }

    @Test
    void eachActionChangesWhatTheFaceLetsThrough() {
        TestHost.load();
        // A bare pipe with no neighbours: these checks read only the filter and never move items.
        PipeRig.level().setBlock(PIPE, ModBlocks.OAK_PIPE.get().defaultBlockState(), 3);
        Direction n = Direction.NORTH;

        // Action 4 with a tag id in data filters by that tag: the speed upgrade passes and coal
        // does not.
        action(n, 4, ItemStack.EMPTY, "simplelogistics:upgrades");
        assertTrue(passes(n, ModItems.SPEED_UPGRADE_2.get()));
        assertFalse(passes(n, Items.COAL));
        action(n, 2, new ItemStack(ModItems.SPEED_UPGRADE_2.get()), "");   // an exception to the tag
        assertFalse(passes(n, ModItems.SPEED_UPGRADE_2.get()));
        assertTrue(passes(n, ModItems.SPEED_UPGRADE_1.get()));
        action(n, 1, new ItemStack(ModItems.SPEED_UPGRADE_2.get()), "");   // lifts the exception
        assertTrue(passes(n, ModItems.SPEED_UPGRADE_2.get()));
        // Action 5 with the same tag removes it. With nothing left, the face has no filter at all.
        action(n, 5, ItemStack.EMPTY, "simplelogistics:upgrades");
        assertNull(filter(n));

        // Each attribute id is paired by index with an item it should accept: the mod id, the
        // mod's creative tab, blast smelting, and enchanted books.
        String[][] attributes = {{"mod:simplelogistics"}, {"tab:simplelogistics:sl_tab"}, {"smelting:blast"}, {"enchanted_book"}};
        ItemLike[] accepted = {ModItems.PIPE_WRENCH.get(), ModBlocks.OAK_PIPE.get(), ModBlocks.SULFUR_ORE.get(), Items.ENCHANTED_BOOK};
        for (int i = 0; i < attributes.length; i++) {
            // Action 6 adds the attribute and action 7 removes it again, leaving no filter, so
            // each round starts from the same empty face.
            action(n, 6, ItemStack.EMPTY, attributes[i][0]);
            assertTrue(passes(n, accepted[i]), attributes[i][0]);
            assertFalse(passes(n, Items.COAL), attributes[i][0]);
            action(n, 7, ItemStack.EMPTY, attributes[i][0]);
            assertNull(filter(n), attributes[i][0]);
        }

        // Paste: the north face's filter, copied as the screens copy it, makes the south face a blacklist of coal.
        action(n, 1, new ItemStack(Items.COAL), "");
        // Action 0 turns the coal whitelist into a blacklist before it is copied.
        action(n, 0, ItemStack.EMPTY, "");
        // The pasted text is SNBT: the filter's saved tag plus DistMode 1 and PrioFilters true,
        // written as the byte 1b.
        String copied = "{Filter:" + filter(n).save(PipeRig.level().registryAccess()) + ",DistMode:1,PrioFilters:1b}";
        // Action 8 pastes that text onto SOUTH, which brings over the filter and both distribution
        // settings.
        action(Direction.SOUTH, 8, ItemStack.EMPTY, copied);
        assertFalse(passes(Direction.SOUTH, Items.COAL));
        assertTrue(passes(Direction.SOUTH, Items.PAPER));
        PipeBlockEntity be = (PipeBlockEntity) PipeRig.level().getBlockEntity(PIPE);
        assertEquals(1, be.getDistributionMode(Direction.SOUTH));
        assertTrue(be.getPrioritizeFilters(Direction.SOUTH));
        // After action 9 and then action 11 with "false", the mode must be back at 0 and filter
        // priority off.
        action(Direction.SOUTH, 9, ItemStack.EMPTY, "");
        action(Direction.SOUTH, 11, ItemStack.EMPTY, "false");
        assertEquals(0, be.getDistributionMode(Direction.SOUTH));
        assertFalse(be.getPrioritizeFilters(Direction.SOUTH));
        // Action 3 drops the whole SOUTH filter.
        action(Direction.SOUTH, 3, ItemStack.EMPTY, "");
        assertNull(filter(Direction.SOUTH));
    }

    @Test
    void thePreviewAndTheCreativeTabRequestsAreAnswered() {
        TestHost.load();
        // Works on the block above PIPE, apart from any filters the other test leaves on PIPE.
        PipeRig.level().setBlock(PIPE.above(), ModBlocks.OAK_PIPE.get().defaultBlockState(), 3);
        BlockPos pipe = PIPE.above();
        PipeRig.send(pipe, new UpdatePipeFilterPayload(pipe, Direction.UP, 1, new ItemStack(Items.COAL), ""));
        // The preview reply for a coal whitelist reports whitelist true and a single coal stack.
        PipeRig.send(pipe, new RequestPipeFilterPreviewPayload(pipe, Direction.UP));
        SyncPipeFilterPreviewPayload preview = last(SyncPipeFilterPreviewPayload.class);
        assertTrue(preview.isWhitelist());
        assertEquals(1, preview.items().size());
        assertTrue(preview.items().get(0).is(Items.COAL));

        ResourceLocation tab = ResourceLocation.parse("simplelogistics:sl_tab");
        // A tab sync request is answered with the tab's items, and it also marks that tab as
        // synced for InGroupAttribute.
        PipeRig.send(pipe, new RequestCreativeTabSyncPayload(tab));
        SyncCreativeTabPayload sync = last(SyncCreativeTabPayload.class);
        assertTrue(sync.items().stream().anyMatch(s -> s.is(ModItems.PIPE_WRENCH.get())));
        assertTrue(InGroupAttribute.isTabSynced(tab));
    }

    /**
     * Scans Network.SENT from newest to oldest and returns the latest payload of the given type.
     * If none was sent, it fails the test.
     */
    private static <T> T last(Class<T> type) {
        for (int i = Network.SENT.size() - 1; i >= 0; i--) {
            if (type.isInstance(Network.SENT.get(i).payload())) return type.cast(Network.SENT.get(i).payload());
        }
        throw new AssertionError("no " + type.getSimpleName() + " was sent");
    }
}
