/*
 * Polls, on server ticks, the inventories that PipeNetwork reports as untrusted, and calls
 * PipeNetwork.notifyInventoryUpdate whenever a position's combined contents hash changes. On the
 * first tick of each polling period, the tracked list is rebuilt from loaded positions that expose
 * an item handler. Each tick of the period then hashes one slice of that list and compares the
 * result with STATE_CACHE. Capability caches and last hashes are kept per position in static maps,
 * pruned when PipeNetwork reports no subscribers, and emptied by clear or by disabling. isTrusted
 * separately classifies block entities by type and by a set of class names.
 */
package com.zenlatec.simplelogistics.content.pipes.pipenetwork;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.content.autocrafter.AutocrafterBlockEntity;
import com.zenlatec.simplelogistics.content.mining.drill.DrillBlockEntity;
import com.zenlatec.simplelogistics.content.turret.TurretBlockEntity;
import com.zenlatec.simplelogistics.core.debug.DebugManager;
import com.zenlatec.simplelogistics.core.util.IFastHashableItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.items.IItemHandler;

@EventBusSubscriber(modid = "simplelogistics")
public class InventoryStateManager {

    /**
     * Last combined hash per position; with no entry, the next hash always counts as a change.
     */
    private static final Map<GlobalPos, Long> STATE_CACHE = new ConcurrentHashMap<>();

    /**
     * Rebuilt at the start of each polling period and read by index during it; getUntrustedCount
     * reports its size.
     */
    private static final List<GlobalPos> TRACKED_LIST = new ArrayList<>();

    /**
     * Seven capability caches per position, created on the first hash and reused afterwards.
     */
    private static final Map<GlobalPos, BlockCapabilityCache<IItemHandler, Direction>[]> CAPABILITY_CACHES = new ConcurrentHashMap<>();

    private static int tickCounter = 0;
    private static boolean enabled = true;

    /**
     * Total slots hashed across the previous full polling period, published when a new period
     * starts.
     */
    public static int lastIteratedSlots = 0;
    private static int rollingSlotsSum = 0;
    /**
     * Duration of the last tick's work, updated only while debug mode is active.
     */
    public static long lastTickTimeNs = 0L;

    public static int getUntrustedCount() {
        return TRACKED_LIST.size();
    }

    /**
     * Matched by exact name against the block entity's class and each of its superclasses.
     */
    private static final Set<String> TRUSTED_CLASSES = Set.of("net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockEntity");
    private static final Map<Class<?>, Boolean> TRUSTED_CACHE = new ConcurrentHashMap<>();
    /**
     * Switching off from the enabled state drops all cached state; the new state is returned.
     */
    public static boolean setEnabled(boolean state) {
        if (!state && enabled) {
            clear();
        }
        enabled = state;
        return enabled;
    }

    public static boolean isTrusted(BlockEntity be) {
        if (be == null) return false;

        if (be instanceof BaseContainerBlockEntity) return true;
        if (be instanceof AutocrafterBlockEntity || be instanceof TurretBlockEntity || be instanceof DrillBlockEntity) return true;
        // The superclass walk runs once per class, and the result stays memoized in TRUSTED_CACHE
        // until clear.
        return TRUSTED_CACHE.computeIfAbsent(be.getClass(), clazz -> {
            Class<?> current = clazz;
            while (current != null && current != Object.class) {
                if (TRUSTED_CLASSES.contains(current.getName())) return true;
                current = current.getSuperclass();
            }
            return false;
        });
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!enabled) return;

        boolean debug = DebugManager.isDebugActive();
        long startTime = debug ? System.nanoTime() : 0;

        // A configured rate below 1 is raised to 1, which hashes the whole list every tick and
        // avoids a modulo by zero.
        int pollingRate = Math.max(1, ModConfig.INVENTORY_POLLING_RATE.get());

        if (tickCounter % pollingRate == 0) {
            // Step 0 of a period publishes the previous period's slot count and rebuilds the list.
            lastIteratedSlots = rollingSlotsSum;
            rollingSlotsSum = 0;

            TRACKED_LIST.clear();
            for (var gpos : PipeNetwork.getUntrustedInventories()) {
                ServerLevel level = event.getServer().getLevel(gpos.dimension());
                // Unloaded positions and positions without any item handler are left out, so they
                // are not hashed this period.
                if (level != null && level.isLoaded(gpos.pos())
                        && hasItemHandler(level, gpos.pos())) {
                    TRACKED_LIST.add(gpos);
                }
            }

            // Because this check sits inside the step-0 branch, pruning runs only on ticks that
            // are multiples of both 200 and the polling rate: with a rate of 3, every 600 ticks.
            if (tickCounter % 200 == 0) {
                STATE_CACHE.keySet().removeIf(gpos -> !PipeNetwork.hasSubscribers(gpos));
                CAPABILITY_CACHES.keySet().removeIf(gpos -> !PipeNetwork.hasSubscribers(gpos));
            }
        }

        if (!TRACKED_LIST.isEmpty()) {
            int size = TRACKED_LIST.size();
            int currentStep = tickCounter % pollingRate;

            // Each tick polls one slice of the tracked list, so the whole list is covered once per polling period
            int startIndex = (currentStep * size) / pollingRate;
            int endIndex = ((currentStep + 1) * size) / pollingRate;

            for (int i = startIndex; i < endIndex; i++) {
                if (i >= TRACKED_LIST.size()) break;

                GlobalPos gpos = TRACKED_LIST.get(i);
                ServerLevel level = event.getServer().getLevel(gpos.dimension());

                if (level == null || !level.isLoaded(gpos.pos())) continue;

                BlockPos pos = gpos.pos();

                long currentInventoryHash = getCombinedInventoryHash(level, gpos, pos);

                // A value of -1 means no handler was found; dropping the cached hash makes the
                // position count as changed once a handler appears again.
                if (currentInventoryHash == -1L) {
                    STATE_CACHE.remove(gpos);
                    continue;
                }

                Long lastHash = STATE_CACHE.get(gpos);

                // The first hash recorded for a position also triggers a notification.
                if (lastHash == null || lastHash != currentInventoryHash) {
                    STATE_CACHE.put(gpos, currentInventoryHash);
                    PipeNetwork.notifyInventoryUpdate(level, pos);
                }
            }
        }

        tickCounter++;
        // Keeps the counter bounded so it cannot overflow.
        if (tickCounter >= 2000000) tickCounter = 0;

        if (debug) {
            lastTickTimeNs = System.nanoTime() - startTime;
        }
    }

    /**
     * True when the position exposes an item handler unsided or on any side.
     */
    private static boolean hasItemHandler(ServerLevel level, BlockPos pos) {
        // The unsided query is tried first, and the loop stops at the first side that answers.
        if (level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null) != null) return true;
        for (Direction dir : Direction.values()) {
            if (level.getCapability(Capabilities.ItemHandler.BLOCK, pos, dir) != null) return true;
        }
        return false;
    }

    private static long getCombinedInventoryHash(ServerLevel level, GlobalPos gpos, BlockPos pos) {
        long combinedHash = 1L;
        boolean foundHandler = false;

        // Index 0 is the unsided capability, 1..6 one per direction
        BlockCapabilityCache<IItemHandler, Direction>[] caches = CAPABILITY_CACHES.computeIfAbsent(gpos, k -> {
            @SuppressWarnings({"unchecked", "rawtypes"})
            var arr = new BlockCapabilityCache[7];
            arr[0] = BlockCapabilityCache.create(Capabilities.ItemHandler.BLOCK, level, pos, null);
            for (int i = 0; i < 6; i++) {
                arr[i + 1] = BlockCapabilityCache.create(Capabilities.ItemHandler.BLOCK, level, pos, Direction.values()[i]);
            }
            return arr;
        });

        IItemHandler[] handlers = new IItemHandler[7];
        int handlerCount = 0;

        for (int i = 0; i < 7; i++) {
            var handler = caches[i].getCapability();
            if (handler != null) {
                boolean alreadyHashed = false;
                for (int j = 0; j < handlerCount; j++) {
                    // Identity comparison means a handler exposed on several sides is hashed once,
                    // at the first index where it appears.
                    if (handlers[j] == handler) {
                        alreadyHashed = true;
                        break;
                    }
                }

                if (!alreadyHashed) {
                    handlers[handlerCount++] = handler;
                    // Mixes distinct handlers in order: two handlers hashing to a and b give 31 *
                    // (31 + a) + b.
                    combinedHash = 31 * combinedHash + calculateInventoryHash(handler);
                    foundHandler = true;
                }
            }
        }

        return foundHandler ? combinedHash : -1L;
    }

    private static long calculateInventoryHash(IItemHandler handler) {
        int slots = handler.getSlots();
        // Each hashed handler adds its slot count to the running total later published as
        // lastIteratedSlots.
        rollingSlotsSum += slots;

        long hash = 1;
        for (int i = 0; i < slots; i++) {
            ItemStack stack = handler.getStackInSlot(i);

            if (!stack.isEmpty()) {
                // The cast needs each non-empty stack to be an IFastHashableItem at runtime, or it
                // throws ClassCastException.
                long slotData = ((IFastHashableItem) (Object) stack).simplelogistics$getFastHash();
                hash = 31 * hash + slotData;
            } else {
                // Empty slots still shift the hash, so position matters: [A, empty] gives 31 * (31
                // + a), while [empty, A] gives 961 + a.
                hash = 31 * hash;
            }
        }

        return hash;
    }

    /**
     * tickCounter and lastTickTimeNs keep their values.
     */
    public static void clear() {
        STATE_CACHE.clear();
        TRACKED_LIST.clear();
        CAPABILITY_CACHES.clear();
        TRUSTED_CACHE.clear();
        rollingSlotsSum = 0;
        lastIteratedSlots = 0;
    }
}
