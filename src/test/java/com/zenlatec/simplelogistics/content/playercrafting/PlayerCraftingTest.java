/*
 * Runs player crafting end to end: the client sends request and cancel payloads, the server takes
 * ingredients and runs queued steps on its ticks, and the client's HUD queue mirrors the job. Each
 * test gets a fresh server in a new temporary world, logs in one player, and stops the server
 * afterwards, so each test starts from its own world. Inventory counts come from count(), and step
 * timings are measured in server ticks. The last two tests also drive the inventory screen to open
 * the crafting panel.
 */
package com.zenlatec.simplelogistics.content.playercrafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipe;
import com.zenlatec.simplelogistics.content.playercrafting.client.PlayerCraftingHUDOverlay;
import com.zenlatec.simplelogistics.content.playercrafting.client.PlayerCraftingState;
import com.zenlatec.simplelogistics.core.mixin.client.AbstractContainerScreenAccessor;
import com.zenlatec.simplelogistics.core.registry.ModDamageTypes;
import com.zenlatec.simplelogistics.core.registry.ModItems;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.loading.host.ClientHost;
import net.neoforged.fml.loading.host.ServerHost;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Crafting from the player's own inventory, as the local player's panel asks for it. */
class PlayerCraftingTest {
    private ServerPlayer player;

    @BeforeEach
    void join() throws Exception {
        TestHost.load();
        ServerHost.start(Files.createTempDirectory("crafting-world"));
        player = ServerHost.login("Handcrafter");
    }

    @AfterEach
    void leave() {
        ServerHost.stop();
    }

    @Test
    void aRequestedCraftTakesItsIngredientsRunsItsStepsAndGivesTheItem() {
        player.getInventory().add(new ItemStack(Items.COPPER_INGOT, 2));
        player.getInventory().add(new ItemStack(Items.IRON_INGOT, 1));
        PacketDistributor.sendToServer(new RequestPlayerCraftPayload(new ItemStack(ModItems.ELECTRONIC_CIRCUIT.get()), 0));
        ServerHost.tick();
        // Both copper ingots are gone after a single tick, long before any step could finish, so
        // the request takes all its ingredients at once.
        assertEquals(0, count(Items.COPPER_INGOT));
        // The client's queue holds the planned steps: two wire crafts for the three wires, then the circuit.
        List<CraftingTask> queue = PlayerCraftingHUDOverlay.getCurrentQueue();
        assertEquals(ModItems.ELECTRONIC_CIRCUIT.get(), queue.getLast().output().getItem());
        assertEquals(2, queue.stream().filter(t -> t.output().is(ModItems.COPPER_WIRE.get())).mapToInt(CraftingTask::remainingCount).sum());

        // Ticks until the circuit appears, capped at 1000 so a stalled queue fails the assert
        // instead of hanging. The count must then equal three steps of 60 ticks each, 180 in all.
        int ticks = 0;
        while (count(ModItems.ELECTRONIC_CIRCUIT.get()) == 0 && ticks < 1000) {
            ServerHost.tick();
            ticks++;
        }
        assertEquals(3 * 60, ticks);
        // The fourth wire, made but not used, comes back too.
        assertEquals(1, count(ModItems.COPPER_WIRE.get()));
        assertTrue(PlayerCraftingHUDOverlay.getCurrentQueue().isEmpty());
    }

    @Test
    void aCancelledJobGivesItsIngredientsBack() {
        // Five crafts are asked for; the five ingots are enough for two gears.
        player.getInventory().add(new ItemStack(Items.IRON_INGOT, 5));
        PacketDistributor.sendToServer(new RequestPlayerCraftPayload(new ItemStack(ModItems.IRON_GEAR.get()), 1));
        for (int i = 0; i < 10; i++) ServerHost.tick();
        // Five ingots less the one left means four were taken, two per gear, so only two of the
        // five crafts are covered and the first task reports 2 remaining.
        assertEquals(1, count(Items.IRON_INGOT));
        CraftingTask task = PlayerCraftingHUDOverlay.getCurrentQueue().getFirst();
        assertEquals(2, task.remainingCount());

        PacketDistributor.sendToServer(new CancelPlayerCraftPayload(task.jobId()));
        ServerHost.tick();
        // Cancelling returns all four taken ingots, restoring the full five, and no gear finishes
        // within that one tick.
        assertEquals(5, count(Items.IRON_INGOT));
        assertEquals(0, count(ModItems.IRON_GEAR.get()));
        assertTrue(PlayerCraftingHUDOverlay.getCurrentQueue().isEmpty());
    }

    @Test
    void aPlayerWhoDiesDropsWhatTheQueueHeld() {
        player.getInventory().add(new ItemStack(Items.IRON_INGOT, 5));
        PacketDistributor.sendToServer(new RequestPlayerCraftPayload(new ItemStack(ModItems.IRON_GEAR.get()), 1));
        for (int i = 0; i < 10; i++) ServerHost.tick();
        // A hundred points of damage of the mod's turret damage type kills the player while the
        // job is still running.
        player.hurt(new DamageSource(player.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(ModDamageTypes.TURRET), null, null), 100);
        ServerHost.tick();
        assertTrue(PlayerCraftingHUDOverlay.getCurrentQueue().isEmpty());
        // Sums the stack counts of every item entity within two blocks of the player's box. The
        // expected 4 matches the ingots the queue took for this same request in the cancel test.
        assertEquals(4, player.serverLevel().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(2)).stream().mapToInt(e -> e.getItem().getCount()).sum());
    }

    @Test
    void nothingIsQueuedForARecipeThatIsNotHandcraftableOrLacksItsIngredients() {
        player.getInventory().add(new ItemStack(ModItems.SULFUR.get(), 2));
        player.getInventory().add(new ItemStack(Items.COAL, 2));
        player.getInventory().add(new ItemStack(Items.IRON_INGOT, 1));
        // Gunpowder is asked for with sulfur and coal on hand, and the gear with a single ingot,
        // short of the two each gear took in the cancel test. Neither request may touch the
        // inventory.
        PacketDistributor.sendToServer(new RequestPlayerCraftPayload(new ItemStack(Items.GUNPOWDER), 0));
        PacketDistributor.sendToServer(new RequestPlayerCraftPayload(new ItemStack(ModItems.IRON_GEAR.get()), 0));
        ServerHost.tick();
        assertEquals(2, count(ModItems.SULFUR.get()));
        assertEquals(1, count(Items.IRON_INGOT));
        assertTrue(PlayerCraftingHUDOverlay.getCurrentQueue().isEmpty());
    }

    @Test
    void recipesThatMakeEachOthersIngredientLeaveAShortRequestUnqueued() {
        // A data pack's handcraftable pair: nine nuggets make an ingot, and an ingot makes nine nuggets.
        ServerHost.reload(List.of(handcrafted("test:gold_ingot", new ItemStack(Items.GOLD_INGOT), Items.GOLD_NUGGET, 9),
                handcrafted("test:gold_nugget", new ItemStack(Items.GOLD_NUGGET, 9), Items.GOLD_INGOT, 1)));
        // Four nuggets are short of the nine an ingot needs, and the only other source of nuggets
        // is the ingot itself, so planning must stop at the loop rather than queue either recipe.
        player.getInventory().add(new ItemStack(Items.GOLD_NUGGET, 4));
        ClientHost.minecraft.setScreen(new InventoryScreen(ClientHost.minecraft.player));
        InventoryScreen screen = (InventoryScreen) ClientHost.minecraft.screen;
        // Clicks the crafting panel's button beside the inventory, at the spot the next test
        // checks, and renders a frame, so the panel is open and drawn before the request arrives.
        ClientHost.click(((AbstractContainerScreenAccessor) screen).getLeftPos() - 17 + 8, (screen.height - 166) / 2 + 4 + 8, 0);
        ClientHost.renderFrame();

        PacketDistributor.sendToServer(new RequestPlayerCraftPayload(new ItemStack(Items.GOLD_INGOT), 0));
        ServerHost.tick();
        assertEquals(4, count(Items.GOLD_NUGGET));
        assertTrue(PlayerCraftingHUDOverlay.getCurrentQueue().isEmpty());
        ClientHost.minecraft.setScreen(null);
    }

    @Test
    void theInventoryButtonOpensTheCraftingPanelBesideTheInventory() {
        ClientHost.minecraft.setScreen(new InventoryScreen(ClientHost.minecraft.player));
        InventoryScreen screen = assertInstanceOf(InventoryScreen.class, ClientHost.minecraft.screen);
        assertFalse(PlayerCraftingState.getWidget().isVisible());
        int left = ((AbstractContainerScreenAccessor) screen).getLeftPos();
        // The inventory is 176 wide and centred: for a screen width of 427, (427 - 176) / 2 gives
        // 125.
        assertEquals((screen.width - 176) / 2, left);

        // The button sits 17 pixels left of the inventory. The click aims 8 pixels into it from
        // its left and 12 below the inventory's top, which is (height - 166) / 2.
        ClientHost.click(left - 17 + 8, (screen.height - 166) / 2 + 4 + 8, 0);
        assertTrue(PlayerCraftingState.getWidget().isVisible());
        // With the panel open, the pair is treated as 340 wide and the inventory shifts right by
        // 164: at width 427, (427 - 340) / 2 + 164 = 43 + 164 = 207.
        assertEquals((screen.width - 340) / 2 + 164, ((AbstractContainerScreenAccessor) screen).getLeftPos());
        ClientHost.renderFrame();
        ClientHost.minecraft.setScreen(null);
    }

    /**
     * Builds a recipe with twelve ingredient slots, of which only slot 0 is used, holding the
     * given item and count. The other slots keep Ingredient.EMPTY with count 0, and every recipe
     * built here shares the same fixed remaining arguments, including 60 and a final true.
     */
    private static RecipeHolder<AutocrafterRecipe> handcrafted(String id, ItemStack result, Item ingredient, int count) {
        NonNullList<Ingredient> ingredients = NonNullList.withSize(12, Ingredient.EMPTY);
        ingredients.set(0, Ingredient.of(ingredient));
        int[] counts = new int[12];
        counts[0] = count;
        return new RecipeHolder<>(ResourceLocation.parse(id), new AutocrafterRecipe(result, 1f, ingredients, counts, new boolean[12], 60, List.of(), List.of(), true));
    }

    /**
     * Counts only the main item list, not armour or offhand slots, summing stack sizes across all
     * matching stacks.
     */
    private int count(Item item) {
        return player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }
}
