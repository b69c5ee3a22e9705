/*
 * Runs per-player crafting queues on the server and keeps them in world saved data. queueCraft
 * plans a request recursively through planItem and binary-searches the largest count the player
 * can afford. It moves the items it uses from the player's inventory into a per-player virtual
 * inventory and appends one task per single craft. tick advances the head task of each online
 * player's queue: it takes the task's inputs from the virtual inventory when the task starts, adds
 * the outputs when it ends, and hands back whatever no unstarted task still needs. cancelTask and
 * cancelAllTasksOnDeath unwind queued work, and save and load carry both maps through NBT.
 */
package com.zenlatec.simplelogistics.content.playercrafting;

import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipe;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipeCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;

public class PlayerCraftingManager extends SavedData {
    private static final String DATA_NAME = "simplelogistics_player_crafting";

    /**
     * One craft of one recipe. An elapsedTicks of 0 means the task has not started, so its inputs
     * are still counted in the virtual inventory. Above 0, those inputs have already been
     * deducted, which is what the cancel and death code test before refunding them.
     */
    public static class SingleCraftTask {
        public Item outputItem; public int yieldCount; public int totalTicks; public int elapsedTicks;
        public Map<Item, Integer> inputs; public UUID jobId;
        public SingleCraftTask(Item outputItem, int yieldCount, int totalTicks, int elapsedTicks, Map<Item, Integer> inputs, UUID jobId) {
            this.outputItem = outputItem; this.yieldCount = yieldCount;
            this.totalTicks = totalTicks; this.elapsedTicks = elapsedTicks;
            this.inputs = inputs; this.jobId = jobId;
        }
    }
    /**
     * virtualInventory holds items taken from the player plus crafted outputs not yet returned.
     * The queue runs head first, with each planned ingredient's tasks placed ahead of the task
     * that uses it.
     */
    public static class PlayerCraftingState {
        public final Map<Item, Integer> virtualInventory = new HashMap<>();
        public final LinkedList<SingleCraftTask> queue = new LinkedList<>();
    }

    /**
     * Keyed by player UUID. Entries are created by queueCraft and never removed here, so offline
     * players keep their queue and items.
     */
    private final Map<UUID, PlayerCraftingState> states = new HashMap<>();
    // Items whose recipes are being expanded on the current planning path.
    private final Set<Item> planningStack = new HashSet<>();

    /**
     * Looks up or creates the single instance in the overworld's data storage, so all dimensions
     * share one manager; load rebuilds it when saved data exists.
     */
    public static PlayerCraftingManager get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(PlayerCraftingManager::new, PlayerCraftingManager::load, null), DATA_NAME);
    }

    public void tick(MinecraftServer server) {
        boolean changed = false;
        // Players who are not online are skipped, so their queues stay frozen until they return.
        for (Map.Entry<UUID, PlayerCraftingState> entry : states.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) continue;

            PlayerCraftingState state = entry.getValue();
            // With nothing left to craft, any items still held virtually go back to the player.
            if (state.queue.isEmpty()) {
                if (!state.virtualInventory.isEmpty()) { flushVirtualInventory(player, state); changed = true; }
                continue;
            }
            SingleCraftTask currentTask = state.queue.peekFirst();
            // A task starts on its first tick. Its inputs are deducted here exactly once, because
            // elapsedTicks is raised right after; the clamp stops counts from going negative.
            if (currentTask.elapsedTicks == 0) {
                for (var in : currentTask.inputs.entrySet()) {
                    int v = state.virtualInventory.getOrDefault(in.getKey(), 0);
                    state.virtualInventory.put(in.getKey(), Math.max(0, v - in.getValue()));
                }
            }
            currentTask.elapsedTicks++;

            // A task with totalTicks of 1 or less finishes on its first tick. Finishing adds its
            // yield to the virtual inventory and rolls each of the recipe's additional results
            // once against its chance.
            if (currentTask.elapsedTicks >= currentTask.totalTicks) {
                state.queue.pollFirst();
                state.virtualInventory.put(currentTask.outputItem, state.virtualInventory.getOrDefault(currentTask.outputItem, 0) + currentTask.yieldCount);
                AutocrafterRecipe recipe = getRecipeForItem(currentTask.outputItem);
                if (recipe != null) {
                    for (AutocrafterRecipe.ChanceResult cr : recipe.getAdditionalResults()) {
                        // nextFloat returns a value in [0, 1), so a chance of 1 always passes and
                        // a chance of 0 passes only on a roll of exactly 0.
                        if (player.serverLevel().random.nextFloat() <= cr.chance()) {
                            Item extraItem = cr.stack().getItem();
                            state.virtualInventory.put(extraItem, state.virtualInventory.getOrDefault(extraItem, 0) + cr.stack().getCount());
                        }
                    }
                }

                //Reembolsar excedente a tu inventario real antes de notificar al cliente
                checkAndRefundExcess(player, state);

                // Progress is sent when a task ends, and the else branch also sends it every fifth
                // tick while the task runs, e.g. at elapsedTicks 5, 10 and 15.
                syncQueueToPlayer(player);
            } else if (currentTask.elapsedTicks % 5 == 0) syncQueueToPlayer(player);

            // Any player with a non-empty queue marks the data dirty every tick, because
            // elapsedTicks changed.
            changed = true;
        }
        if (changed) setDirty();
    }

    public void queueCraft(ServerPlayer player, ItemStack targetItem, int mode) {
        Item target = targetItem.getItem();
        PlayerCraftingState state = states.computeIfAbsent(player.getUUID(), k -> new PlayerCraftingState());

        // Mode 2 asks for up to 10000 crafts, mode 1 for 5 and anything else for 1; the search
        // below shrinks this to what can be afforded.
        int requested = mode == 2 ? 10000 : (mode == 1 ? 5 : 1);
        // Projects what the virtual inventory will hold once the current queue has run: unstarted
        // tasks still have to take their inputs, and every queued task adds its yield. New plans
        // draw on this surplus before the player's real items.
        Map<Item, Integer> simSurplus = new HashMap<>(state.virtualInventory);
        for(SingleCraftTask t : state.queue) {
            if (t.elapsedTicks == 0) {
                for(var e : t.inputs.entrySet()) simSurplus.put(e.getKey(), simSurplus.getOrDefault(e.getKey(), 0) - e.getValue());
            }
            simSurplus.put(t.outputItem, simSurplus.getOrDefault(t.outputItem, 0) + t.yieldCount);
        }

        // Planning spends from a copy of the player's main item counts.
        Map<Item, Integer> simRealInv = getPlayerBaseInventory(player);
        AutocrafterRecipe rootRecipe = getRecipeForItem(target);
        int rootYield = rootRecipe != null ? Math.max(1, rootRecipe.getResult().getCount()) : 1;

        // Binary search for the largest number of root crafts that plans successfully. Example
        // with requested 5, where 3 crafts fit and 4 do not: mid 3 passes (low becomes 4), mid 4
        // fails (high becomes 3), and the loop ends with bestAmount 3.
        int low = 1, high = requested, bestAmount = 0;
        Map<Item, Integer> bestSimRealInv = null;
        List<SingleCraftTask> bestNewTasks = null;
        UUID jobId = UUID.randomUUID();

        while (low <= high) {
            int mid = low + (high - low) / 2;
            // Each trial works on fresh copies, so a failed plan leaves no trace and the best
            // successful one keeps its own maps and task list.
            Map<Item, Integer> tempSimSurplus = new HashMap<>(simSurplus);
            Map<Item, Integer> tempSimRealInv = new HashMap<>(simRealInv);
            List<SingleCraftTask> tempNewTasks = new ArrayList<>();

            // The root is planned with isRoot true, so it is always crafted rather than taken from
            // stock. rootYield times mid makes planItem schedule exactly mid crafts.
            if (planItem(target, rootYield * mid, tempSimSurplus, tempSimRealInv, tempNewTasks, true, jobId)) {
                bestAmount = mid; bestSimRealInv = tempSimRealInv; bestNewTasks = tempNewTasks;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }

        // If not even one craft can be planned, nothing is consumed or queued.
        if (bestAmount > 0) {
            Map<Item, Integer> actualRealInv = getPlayerBaseInventory(player);
            // Whatever the best plan took from the simulated real inventory is removed from the
            // player and added to the virtual inventory, where the queued tasks draw it when they
            // start. The simulation began from a copy of this same map and only lowers counts, so
            // the difference is the amount used.
            for (Item item : actualRealInv.keySet()) {
                int consumed = actualRealInv.get(item) - bestSimRealInv.getOrDefault(item, 0);
                if (consumed > 0) {
                    consumeFromPlayer(player, item, consumed);
                    state.virtualInventory.put(item, state.virtualInventory.getOrDefault(item, 0) + consumed);
                }
            }
            // New tasks go after the existing queue, ingredients before the items they feed, all
            // sharing one jobId.
            state.queue.addAll(bestNewTasks);
            setDirty();
            syncQueueToPlayer(player);
        }
    }

    /**
     * Covers amount of target by spending simSurplus first, then simRealInv, and crafting the rest
     * into plannedTasks. It returns false if any ingredient cannot be covered, and the maps and
     * list may then be partly changed, which is why callers pass copies.
     */
    private boolean planItem(Item target, int amount, Map<Item, Integer> simSurplus, Map<Item, Integer> simRealInv, List<SingleCraftTask> plannedTasks, boolean isRoot, UUID jobId) {
        int needed = amount;
        if (!isRoot) {
            int availableV = simSurplus.getOrDefault(target, 0);
            if (availableV >= needed) { simSurplus.put(target, availableV - needed); return true; }
            needed -= availableV; simSurplus.put(target, 0);

            int inReal = simRealInv.getOrDefault(target, 0);
            if (inReal >= needed) { simRealInv.put(target, inReal - needed); return true; }
            needed -= inReal; simRealInv.put(target, 0);
        }

        // For a non-root item the stock was already used up above, so this branch fails whenever
        // something is still needed. A root item with no recipe is taken from the real inventory
        // instead.
        AutocrafterRecipe recipe = getRecipeForItem(target);
        if (recipe == null) {
            int inReal = simRealInv.getOrDefault(target, 0);
            if (inReal >= needed) { simRealInv.put(target, inReal - needed); return true; }
            return false;
        }

        int yield = Math.max(1, recipe.getResult().getCount());
        // Rounds up to whole crafts. Needing 7 with a yield of 4 gives 2 crafts and a leftover of
        // 1, which is added to the surplus below for later ingredients.
        int crafts = (int) Math.ceil((double) needed / yield);
        Map<Item, Integer> inputsForOne = new HashMap<>();

        // An item already being expanded higher up can only come from stock here.
        if (!planningStack.add(target)) return false;
        try {
            for (int i = 0; i < recipe.getIngredients().size(); i++) {
                Ingredient ing = recipe.getIngredients().get(i);
                // Empty ingredient slots are skipped, and each ingredient is met with the first
                // item it lists. Counts for the same item across slots are summed into
                // inputsForOne.
                if (ing.isEmpty() || ing.getItems().length == 0) continue;
                Item ingItem = ing.getItems()[0].getItem();
                int countForOne = recipe.getCountFor(i);
                if (countForOne > 0) {
                    inputsForOne.put(ingItem, inputsForOne.getOrDefault(ingItem, 0) + countForOne);
                    // Ingredients are planned before this item's tasks are appended, so their
                    // crafts come earlier in the queue. The finally block clears the planning mark
                    // even on this early return.
                    if (!planItem(ingItem, countForOne * crafts, simSurplus, simRealInv, plannedTasks, false, jobId)) return false;
                }
            }
        } finally {
            planningStack.remove(target);
        }

        // Adds one task per craft, each with its own copy of the per-craft inputs and the recipe's
        // base speed as its duration.
        for (int i = 0; i < crafts; i++) {
            plannedTasks.add(new SingleCraftTask(target, yield, recipe.getBaseCraftingSpeed(), 0, new HashMap<>(inputsForOne), jobId));
        }

        int leftover = (crafts * yield) - needed;
        if (leftover > 0) simSurplus.put(target, simSurplus.getOrDefault(target, 0) + leftover);
        return true;
    }

    /**
     * Removes every task of the job, and tasks already started give their deducted inputs back to
     * the virtual inventory. An unknown player or job changes nothing.
     */
    public void cancelTask(ServerPlayer player, UUID jobId) {
        PlayerCraftingState state = states.get(player.getUUID());
        if (state == null) return;

        boolean found = false;
        Iterator<SingleCraftTask> it = state.queue.iterator();
        while (it.hasNext()) {
            SingleCraftTask t = it.next();
            if (t.jobId.equals(jobId)) {
                found = true;
                if (t.elapsedTicks > 0) {
                    for (var in : t.inputs.entrySet()) state.virtualInventory.put(in.getKey(), state.virtualInventory.getOrDefault(in.getKey(), 0) + in.getValue());
                }
                it.remove();
            }
        }
        if (!found) return;

        // Removing tasks can leave later unstarted tasks without inputs, so the queue is replayed
        // against a copy of the virtual inventory. Unstarted tasks that come up short are dropped,
        // valid ones consume their inputs and add their yield, and started ones only add yield.
        // Passes repeat until one drops nothing.
        boolean cascadeOccurred;
        do {
            cascadeOccurred = false;
            Map<Item, Integer> simVInv = new HashMap<>(state.virtualInventory);
            Iterator<SingleCraftTask> cascadeIt = state.queue.iterator();
            while (cascadeIt.hasNext()) {
                SingleCraftTask t = cascadeIt.next();
                if (t.elapsedTicks == 0) {
                    boolean valid = true;
                    for (var in : t.inputs.entrySet()) if (simVInv.getOrDefault(in.getKey(), 0) < in.getValue()) { valid = false; break; }

                    if (!valid) { cascadeIt.remove(); cascadeOccurred = true; continue; }
                    for (var in : t.inputs.entrySet()) simVInv.put(in.getKey(), simVInv.get(in.getKey()) - in.getValue());
                    simVInv.put(t.outputItem, simVInv.getOrDefault(t.outputItem, 0) + t.yieldCount);
                } else {
                    simVInv.put(t.outputItem, simVInv.getOrDefault(t.outputItem, 0) + t.yieldCount);
                }
            }
        } while (cascadeOccurred);

        // Items freed by the cancellation that the remaining unstarted tasks do not need go back
        // to the player.
        checkAndRefundExcess(player, state);
        syncQueueToPlayer(player); setDirty();
    }

    /**
     * Keeps in the virtual inventory only what unstarted tasks will take when they start and gives
     * the rest to the player; e.g. with 5 planks held and 3 needed, 2 are returned. Outputs of
     * queued tasks are not counted, and started tasks' inputs are already deducted.
     */
    private void checkAndRefundExcess(ServerPlayer player, PlayerCraftingState state) {
        Map<Item, Integer> futureNeeds = new HashMap<>();
        for (SingleCraftTask task : state.queue) {
            if (task.elapsedTicks == 0) {
                for (var in : task.inputs.entrySet()) {
                    futureNeeds.put(in.getKey(), futureNeeds.getOrDefault(in.getKey(), 0) + in.getValue());
                }
            }
        }
        // Iterates over a copy of the keys, since values are rewritten during the loop.
        for (Item item : new ArrayList<>(state.virtualInventory.keySet())) {
            int available = state.virtualInventory.get(item);
            int needed = futureNeeds.getOrDefault(item, 0);
            if (available > needed) {
                int excess = available - needed;
                state.virtualInventory.put(item, needed);
                giveItemToPlayer(player, new ItemStack(item, excess));
            }
        }
    }

    /**
     * Returns every positive count and then empties the map, which also drops zero entries left by
     * deductions.
     */
    private void flushVirtualInventory(ServerPlayer player, PlayerCraftingState state) {
        for (var e : state.virtualInventory.entrySet()) {
            if (e.getValue() > 0) giveItemToPlayer(player, new ItemStack(e.getKey(), e.getValue()));
        }
        state.virtualInventory.clear();
    }

    /**
     * Sends the queue grouped by output item and jobId in first-seen order, each group timed by
     * its earliest task. For example, plank, plank, stick of one job become plank x2 and stick x1.
     * An empty list is still sent, so the client clears its view.
     */
    public void syncQueueToPlayer(ServerPlayer player) {
        PlayerCraftingState state = states.get(player.getUUID());
        List<CraftingTask> clientTasks = new ArrayList<>();
        if (state != null && !state.queue.isEmpty()) {
            record GroupKey(Item item, UUID jobId) {}
            class TaskGroup { int count = 0; final int totalTicks, elapsedTicks; final UUID jobId; TaskGroup(int t, int e, UUID j){totalTicks=t;elapsedTicks=e;jobId=j;} }
            Map<GroupKey, TaskGroup> groupedTasks = new LinkedHashMap<>();
            for (SingleCraftTask st : state.queue) {
                GroupKey key = new GroupKey(st.outputItem, st.jobId);
                TaskGroup group = groupedTasks.get(key);
                if (group == null) { group = new TaskGroup(st.totalTicks, st.elapsedTicks, st.jobId); groupedTasks.put(key, group); }
                group.count++;
            }
            for (Map.Entry<GroupKey, TaskGroup> entry : groupedTasks.entrySet()) {
                TaskGroup g = entry.getValue();
                clientTasks.add(new CraftingTask(new ItemStack(entry.getKey().item()), g.count, g.totalTicks, g.elapsedTicks, g.jobId));
            }
        }
        PacketDistributor.sendToPlayer(player, new SyncPlayerCraftingQueuePayload(clientTasks));
    }

    /**
     * Takes amount of item slot by slot in inventory order, emptying slots until the remainder
     * fits in one, then stops.
     */
    private void consumeFromPlayer(ServerPlayer player, Item item, int amount) {
        int leftToConsume = amount;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack slot = player.getInventory().getItem(i);
            if (!slot.isEmpty() && slot.getItem() == item) {
                int count = slot.getCount();
                if (count >= leftToConsume) { slot.shrink(leftToConsume); return; }
                else { leftToConsume -= count; slot.setCount(0); }
            }
        }
    }

    /**
     * Totals counts per item over the player's main item list.
     */
    private Map<Item, Integer> getPlayerBaseInventory(ServerPlayer player) {
        Map<Item, Integer> map = new HashMap<>();
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty()) map.put(stack.getItem(), map.getOrDefault(stack.getItem(), 0) + stack.getCount());
        }
        return map;
    }

    /**
     * Recipes not marked handcraftable are treated as absent, so planning falls back to stock for
     * those items.
     */
    private AutocrafterRecipe getRecipeForItem(Item item) {
        AutocrafterRecipe recipe = AutocrafterRecipeCache.getRecipeFor(item);
        return (recipe != null && recipe.isHandcraftable()) ? recipe : null;
    }

    /**
     * Items that do not fit are dropped at the player with no pickup delay and targeted to that
     * player.
     */
    private void giveItemToPlayer(ServerPlayer player, ItemStack stack) {
        boolean added = player.getInventory().add(stack);
        if (!added) {
            ItemEntity drop = player.drop(stack, false);
            if (drop != null) {
                drop.setNoPickUpDelay();
                drop.setTarget(player.getUUID());
            }
        }
    }

    /**
     * On death the whole queue is cancelled: started tasks refund their inputs, then every held
     * item is given back under keepInventory or dropped otherwise.
     */
    public void cancelAllTasksOnDeath(ServerPlayer player) {
        PlayerCraftingState state = states.get(player.getUUID());
        if (state == null || (state.queue.isEmpty() && state.virtualInventory.isEmpty())) return;
        for (SingleCraftTask task : state.queue) {
            if (task.elapsedTicks > 0) {
                for (var in : task.inputs.entrySet()) state.virtualInventory.put(in.getKey(), state.virtualInventory.getOrDefault(in.getKey(), 0) + in.getValue());
            }
        }
        state.queue.clear();
        boolean keepInventory = player.serverLevel().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);
        for (Map.Entry<Item, Integer> entry : state.virtualInventory.entrySet()) {
            int count = entry.getValue(); Item item = entry.getKey();
            if (count <= 0) continue;
            // Splits counts into stacks of the item's default max size; e.g. 130 with a max of 64
            // gives 64, 64 and 2.
            int maxStack = item.getDefaultMaxStackSize();
            while (count > 0) {
                int amountToProcess = Math.min(count, maxStack);
                ItemStack stack = new ItemStack(item, amountToProcess);
                if (keepInventory) giveItemToPlayer(player, stack);
                else player.drop(stack, true, false);
                count -= amountToProcess;
            }
        }
        state.virtualInventory.clear();
        syncQueueToPlayer(player); setDirty();
    }

    /**
     * Writes each player's UUID, the virtual inventory keyed by item registry id, and the tasks in
     * queue order with their inputs; load reads the same layout.
     */
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag playersList = new ListTag();
        for (Map.Entry<UUID, PlayerCraftingState> entry : states.entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putUUID("PlayerId", entry.getKey());
            CompoundTag vInvTag = new CompoundTag();
            entry.getValue().virtualInventory.forEach((item, count) -> vInvTag.putInt(BuiltInRegistries.ITEM.getKey(item).toString(), count));
            playerTag.put("VirtualInv", vInvTag);
            ListTag tasksList = new ListTag();
            for (SingleCraftTask task : entry.getValue().queue) {
                CompoundTag taskTag = new CompoundTag();
                taskTag.putString("Output", BuiltInRegistries.ITEM.getKey(task.outputItem).toString());
                taskTag.putInt("Yield", task.yieldCount); taskTag.putInt("TotalTicks", task.totalTicks);
                taskTag.putInt("Elapsed", task.elapsedTicks); taskTag.putUUID("JobId", task.jobId);
                CompoundTag inputsTag = new CompoundTag();
                task.inputs.forEach((k, v) -> inputsTag.putInt(BuiltInRegistries.ITEM.getKey(k).toString(), v));
                taskTag.put("Inputs", inputsTag); tasksList.add(taskTag);
            }
            playerTag.put("Tasks", tasksList); playersList.add(playerTag);
        }
        tag.put("PlayerStates", playersList); return tag;
    }

    public static PlayerCraftingManager load(CompoundTag tag, HolderLookup.Provider provider) {
        PlayerCraftingManager manager = new PlayerCraftingManager();
        if (tag.contains("PlayerStates")) {
            // 10 is the NBT tag id for compound tags.
            ListTag playersList = tag.getList("PlayerStates", 10);
            for (int i = 0; i < playersList.size(); i++) {
                CompoundTag playerTag = playersList.getCompound(i);
                UUID playerId = playerTag.getUUID("PlayerId");
                PlayerCraftingState state = new PlayerCraftingState();
                CompoundTag vInvTag = playerTag.getCompound("VirtualInv");
                for (String key : vInvTag.getAllKeys()) state.virtualInventory.put(BuiltInRegistries.ITEM.get(ResourceLocation.parse(key)), vInvTag.getInt(key));
                ListTag tasksList = playerTag.getList("Tasks", 10);
                for (int j = 0; j < tasksList.size(); j++) {
                    CompoundTag taskTag = tasksList.getCompound(j);
                    Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(taskTag.getString("Output")));
                    // Each task saved without a JobId gets its own random one, so such tasks can
                    // no longer be grouped or cancelled together.
                    UUID jobId = taskTag.contains("JobId") ? taskTag.getUUID("JobId") : UUID.randomUUID();
                    Map<Item, Integer> inputs = new HashMap<>();
                    CompoundTag inputsTag = taskTag.getCompound("Inputs");
                    for (String key : inputsTag.getAllKeys()) inputs.put(BuiltInRegistries.ITEM.get(ResourceLocation.parse(key)), inputsTag.getInt(key));
                    state.queue.addLast(new SingleCraftTask(item, taskTag.getInt("Yield"), taskTag.getInt("TotalTicks"), taskTag.getInt("Elapsed"), inputs, jobId));
                }
                manager.states.put(playerId, state);
            }
        }
        return manager;
    }
}
