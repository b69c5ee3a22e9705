/*
 * Filter attribute that matches items belonging to a creative-mode tab, with the id "tab:<tab
 * id>". Tab contents come from three static caches. On the client, contents sent by the server are
 * used once they arrive; until then, the first lookup sends one sync request and falls back to the
 * tab's current display items. On the server, or when no level is given, contents are built once
 * per tab and kept. receiveSync stores incoming contents, clears the pending mark and increments
 * syncVersion. The provider offers only CATEGORY tabs.
 */
package com.zenlatec.simplelogistics.content.pipes.filter.attributes;

import com.zenlatec.simplelogistics.content.pipes.filter.ItemAttribute;
import com.zenlatec.simplelogistics.content.pipes.filter.ItemAttributeRegistry;
import com.zenlatec.simplelogistics.content.pipes.filter.PipeFilter;
import com.zenlatec.simplelogistics.content.pipes.filter.RequestCreativeTabSyncPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class InGroupAttribute implements ItemAttribute {
    private final ResourceLocation tabId;
    // Incremented whenever synced tab contents arrive from the server
    public static int syncVersion = 0;

    public InGroupAttribute(ResourceLocation tabId) {
        this.tabId = tabId;
    }

    /**
     * Contents built on the server side, per tab id, kept until clearCaches.
     */
    private static final Map<ResourceLocation, List<ItemStack>> GLOBAL_TAB_CACHE = new ConcurrentHashMap<>();
    /**
     * Client-side contents received from the server, per tab id.
     */
    private static final Map<ResourceLocation, List<ItemStack>> SYNCED_TAB_CACHE = new ConcurrentHashMap<>();
    /**
     * Tabs with a request in flight. add returns false for a tab already here, so each tab is
     * requested at most once until its reply arrives or the caches are cleared.
     */
    private static final Set<ResourceLocation> PENDING_SYNCS = ConcurrentHashMap.newKeySet();

    /**
     * Empties all three caches, so later lookups rebuild the contents or request them again.
     */
    public static void clearCaches() {
        GLOBAL_TAB_CACHE.clear();
        SYNCED_TAB_CACHE.clear();
        PENDING_SYNCS.clear();
    }

    @Override
    public String getAttributeId() { return "tab:" + tabId.toString(); }

    @Override
    public Component getDisplayName() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(tabId);
        Component tabName = tab != null ? tab.getDisplayName() : Component.literal(tabId.toString());
        return Component.translatable("simplelogistics.attribute.creative_tab", tabName);
    }

    // Builds the tab contents with the level's parameters and caches them per tab
    public static List<ItemStack> getServerCachedTabItems(ResourceLocation tabId, CreativeModeTab tab, @Nullable Level level) {
        // The builder runs only on the first call for a tab, so a level passed on a later call
        // causes no rebuild. If the first call has no level, or the build throws, the tab's
        // current display items are stored and kept.
        return GLOBAL_TAB_CACHE.computeIfAbsent(tabId, id -> {
            if (level != null) {
                try {
                    tab.buildContents(new CreativeModeTab.ItemDisplayParameters(level.enabledFeatures(), false, level.registryAccess()));
                } catch (Exception ignored) {}
            }
            return new ArrayList<>(tab.getDisplayItems());
        });
    }

    public static void receiveSync(ResourceLocation tabId, List<ItemStack> items) {
        // Replaces any contents stored earlier for this tab.
        SYNCED_TAB_CACHE.put(tabId, items);
        PENDING_SYNCS.remove(tabId);
        syncVersion++;
    }

    private static List<ItemStack> getCachedTabItems(ResourceLocation tabId, CreativeModeTab tab, @Nullable Level level) {
        // 1. Client-side logic: Network Sync
        if (level != null && level.isClientSide) {
            if (SYNCED_TAB_CACHE.containsKey(tabId)) return SYNCED_TAB_CACHE.get(tabId);
            if (PENDING_SYNCS.add(tabId)) {
                PacketDistributor.sendToServer(new RequestCreativeTabSyncPayload(tabId));
            }
            // A fresh, uncached copy of the display items is returned on each call until the
            // synced contents arrive.
            return new ArrayList<>(tab.getDisplayItems()); // Fallback while waiting for sync
        }

        // 2. Server-side logic: Native Build
        return getServerCachedTabItems(tabId, tab, level);
    }

    @Override
    public boolean appliesTo(ItemStack stack, @Nullable Level level) {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(tabId);
        if (tab == null) return false;

        // The lookup runs before the contains check, so on the client it sends the sync request
        // even when tab.contains already matches.
        List<ItemStack> tabItems = getCachedTabItems(tabId, tab, level);

        if (tab.contains(stack)) return true;

        // The item identity check is done first as a quick filter, and isSameItemForFilter then
        // decides the match.
        for (ItemStack candidate : tabItems) {
            if (candidate.getItem() == stack.getItem() && PipeFilter.isSameItemForFilter(candidate, stack)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<ItemStack> getPreviewItems(@Nullable Level level) {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(tabId);
        if (tab == null) return List.of();
        return getCachedTabItems(tabId, tab, level);
    }

    public static boolean isTabSynced(ResourceLocation tabId) {
        return SYNCED_TAB_CACHE.containsKey(tabId);
    }

    public static List<ItemStack> getSyncedTabItems(ResourceLocation tabId) {
        return SYNCED_TAB_CACHE.getOrDefault(tabId, List.of());
    }

    /**
     * Uses the same pending-set check as the client lookup, so an explicit request is not sent
     * twice for one tab.
     */
    public static void requestTabSync(ResourceLocation tabId) {
        if (PENDING_SYNCS.add(tabId)) {
            PacketDistributor.sendToServer(new RequestCreativeTabSyncPayload(tabId));
        }
    }

    public static class Provider implements ItemAttributeRegistry.AttributeProvider {
        @Override
        public List<ItemAttribute> getAttributes(ItemStack stack, @Nullable Level level) {
            List<ItemAttribute> list = new ArrayList<>();
            for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> entry : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
                CreativeModeTab tab = entry.getValue();
                // Only CATEGORY tabs count; hotbar, inventory and search tabs are skipped.
                if (tab.getType() == CreativeModeTab.Type.CATEGORY) {

                    // This runs for each category tab on every call, so on the client one stack
                    // can trigger sync requests for every category tab not yet synced.
                    List<ItemStack> tabItems = getCachedTabItems(entry.getKey().location(), tab, level);

                    boolean matches = tab.contains(stack);
                    if (!matches) {
                        for (ItemStack tabStack : tabItems) {
                            if (tabStack.getItem() == stack.getItem() && PipeFilter.isSameItemForFilter(tabStack, stack)) {
                                matches = true;
                                break;
                            }
                        }
                    }

                    if (matches) {
                        list.add(new InGroupAttribute(entry.getKey().location()));
                    }
                }
            }
            return list;
        }

        @Override
        public List<ItemAttribute> getAllSelectableAttributes() {
            List<ItemAttribute> list = new ArrayList<>();
            for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> entry : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
                if (entry.getValue().getType() == CreativeModeTab.Type.CATEGORY) {
                    list.add(new InGroupAttribute(entry.getKey().location()));
                }
            }
            return list;
        }

        @Override
        public ItemAttribute fromId(String id) {
            // Strips the "tab:" prefix and parses the rest; for example,
            // "tab:minecraft:building_blocks" gives the tab id "minecraft:building_blocks". Any
            // other id gives null.
            if (id.startsWith("tab:")) return new InGroupAttribute(ResourceLocation.parse(id.substring(4)));
            return null;
        }
    }
}
