/*
 * Decides whether an item stack passes a pipe side's filter and builds the stacks shown as its
 * preview. test checks explicit items first, then tag keys and attributes resolved lazily by
 * initCaches, then exceptions, and answers in whitelist or blacklist terms. getPreviewItems
 * expands tags and attributes into concrete stacks using a static list of all known item variants.
 * Per-instance caches fill on first use, so after editing the public collections call clearCaches
 * (load does this itself), or test and the preview keep the old state.
 */
package com.zenlatec.simplelogistics.content.pipes.filter;

import com.zenlatec.simplelogistics.content.pipes.filter.attributes.InGroupAttribute;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Core filtering engine for Logistics Pipes.
 * Maintains lists of explicit items, tags, and attributes, which are evaluated
 * as either a Whitelist or Blacklist.
 *
 */
public class PipeFilter {
    /**
     * When true, matched items pass and all others are refused; when false the answer is inverted.
     */
    public boolean isWhitelist = true;
    public final List<ItemStack> filteredItems = new ArrayList<>();
    public final Set<ResourceLocation> tags = new LinkedHashSet<>();
    /**
     * These attribute ids are resolved through ItemAttributeRegistry, and ids no provider knows
     * are kept here but ignored by test and the preview.
     */
    public final Set<String> attributes = new LinkedHashSet<>();
    /**
     * Exceptions cancel a tag or attribute match only; an explicit item match returns before they
     * are consulted.
     */
    public final List<ItemStack> exceptions = new ArrayList<>();


    /**
     * The preview result is built once and returned unchanged until clearCaches or load resets it.
     */
    private List<ItemStack> cachedPreviewItems = null;
    /**
     * A null here marks both this list and cachedAttributes as unbuilt.
     */
    private transient List<TagKey<Item>> cachedTagKeys = null;
    private transient List<ItemAttribute> cachedAttributes = null;


    /**
     * This cache is shared by every filter instance in the JVM, and only clearAvailableItemsCache
     * resets it.
     */
    private static List<ItemStack> CACHED_ALL_AVAILABLE_ITEMS = null;

    public static void clearAvailableItemsCache() {
        CACHED_ALL_AVAILABLE_ITEMS = null;
    }

    /**
     * Retrieves all possible items available in the game (creative tab contents plus
     * one default stack per registered item), used to resolve tag previews.
     */
    public static List<ItemStack> getAllAvailableItems(@Nullable Level level) {
        // Once the list is cached, the level argument is ignored. A first call with a null level
        // caches only one plain stack per registered item.
        if (CACHED_ALL_AVAILABLE_ITEMS != null) return CACHED_ALL_AVAILABLE_ITEMS;
        List<ItemStack> allItems = new ArrayList<>();

        // On the client, category tabs use server-synced item lists when present. Otherwise a sync
        // is requested and the tab's local display items are used meanwhile.
        if (level != null && level.isClientSide) {

            for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> entry : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
                CreativeModeTab tab = entry.getValue();
                // Only CATEGORY tabs contribute; tabs of every other type are skipped.
                if (tab.getType() == CreativeModeTab.Type.CATEGORY) {
                    ResourceLocation tabId = entry.getKey().location();
                    if (InGroupAttribute.isTabSynced(tabId)) {
                        allItems.addAll(InGroupAttribute.getSyncedTabItems(tabId));
                    } else {
                        InGroupAttribute.requestTabSync(tabId);
                        allItems.addAll(tab.getDisplayItems());
                    }
                }
            }
        } else if (level != null) {

            for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> entry : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
                CreativeModeTab tab = entry.getValue();
                if (tab.getType() == CreativeModeTab.Type.CATEGORY) {
                    allItems.addAll(InGroupAttribute.getServerCachedTabItems(entry.getKey().location(), tab, level));
                }
            }
        }

        // Plain stacks are appended after the tab contents so every registered item appears at
        // least once, and duplicates of tab entries are kept.
        for (Item item : BuiltInRegistries.ITEM) {
            allItems.add(new ItemStack(item));
        }

        CACHED_ALL_AVAILABLE_ITEMS = allItems;
        return CACHED_ALL_AVAILABLE_ITEMS;
    }

    /**
     * Both lists are built together, guarded by cachedTagKeys alone. Attribute ids that the
     * registry cannot resolve are dropped from the cached list.
     */
    private void initCaches() {
        if (cachedTagKeys == null) {
            cachedTagKeys = new ArrayList<>();
            for (ResourceLocation rl : tags) cachedTagKeys.add(TagKey.create(Registries.ITEM, rl));

            cachedAttributes = new ArrayList<>();
            for (String attrId : attributes) {
                ItemAttribute attr = ItemAttributeRegistry.getById(attrId);
                if (attr != null) cachedAttributes.add(attr);
            }
        }
    }

    public void clearCaches() {
        cachedTagKeys = null;
        cachedAttributes = null;
        cachedPreviewItems = null;
    }

    public boolean isEmpty() {
        return filteredItems.isEmpty() && tags.isEmpty() && attributes.isEmpty();
    }


    /**
     * The first argument acts as the filter entry. A stack with no component patch matches any
     * stack of the same item. Enchanted books match when they share at least one stored
     * enchantment. Potions need equal contents. Other non-damageable items need identical
     * components. Damageable items match whatever their damage or components.
     */
    public static boolean isSameItemForFilter(ItemStack a, ItemStack b) {
        if (!ItemStack.isSameItem(a, b)) return false;

        if (a.getComponentsPatch().isEmpty()) return true;

        Item itemA = a.getItem();

        if (itemA instanceof EnchantedBookItem) {
            var enchantsA = a.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).keySet();
            var enchantsB = b.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).keySet();

            // A book with components but no stored enchantments matches every book. For example, a
            // Sharpness book matches a Sharpness+Mending book but not a Mending-only one.
            if (enchantsA.isEmpty()) return true;

            for (Holder<Enchantment> enchA : enchantsA) {
                for (Holder<Enchantment> enchB : enchantsB) {
                    // Enchantments are compared by registry key when both holders have one,
                    // otherwise by value.
                    if (enchA.unwrapKey().isPresent() && enchB.unwrapKey().isPresent()) {
                        if (enchA.unwrapKey().get().equals(enchB.unwrapKey().get())) return true;
                    } else if (enchA.value().equals(enchB.value())) {
                        return true;
                    }
                }
            }
            return false;
        }

        if (itemA instanceof PotionItem) {
            var potionA = a.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
            var potionB = b.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);

            return potionA.equals(potionB);
        }

        if (!a.isDamageableItem()) {

            // For example, a renamed stick entry does not match a plain stick, while a plain stick
            // entry matches a renamed one.
            return ItemStack.isSameItemSameComponents(a, b);
        }


        // For example, a damaged sword entry matches swords of any durability or enchantment.
        return true;
    }


    private boolean containsStack(List<ItemStack> list, ItemStack stack) {
        for (ItemStack s : list) {
            if (isSameItemForFilter(s, stack)) return true;
        }
        return false;
    }

    /**
     * Evaluates an ItemStack against this filter configuration.
     * Navigates explicit items -> Tags -> Attributes -> Exceptions -> Whitelist/Blacklist.
     */
    public boolean test(ItemStack stack, Level level) {

        // An empty filter has no explicit items, tags or attributes. Exceptions alone don't count,
        // so such a filter passes everything in either mode.
        if (isEmpty()) return true;

        initCaches();


        if (containsStack(filteredItems, stack)) return isWhitelist;


        boolean isMatched = false;
        for (TagKey<Item> tagKey : cachedTagKeys) {
            if (stack.is(tagKey)) {
                isMatched = true;
                break;
            }
        }


        // Attributes are only evaluated when no tag matched, and they are tried in the insertion
        // order of the stored ids.
        if (!isMatched) {
            for (ItemAttribute attr : cachedAttributes) {
                if (attr.appliesTo(stack, level)) {
                    isMatched = true;
                    break;
                }
            }
        }


        // In a whitelist with a logs tag and an oak log exception, an oak log matches but is
        // excepted, so it falls through and returns false. In blacklist mode the same stack
        // returns true.
        if (isMatched && !containsStack(exceptions, stack)) return isWhitelist;


        return !isWhitelist;
    }

    /**
     * Retrieves a flattened list of all items referenced by this filter's explicit items,
     * tags and attributes. Exceptions and whitelist/blacklist mode are not applied here.
     */
    public List<ItemStack> getPreviewItems(@Nullable Level level) {
        // On a cache hit the level is ignored.
        if (cachedPreviewItems != null) return cachedPreviewItems;

        List<ItemStack> combined = new ArrayList<>();

        // 1. Explicitly listed items
        for (ItemStack s : filteredItems) {
            if (!containsStack(combined, s)) combined.add(s);
        }

        // 2. Items from Tags, including all known variants of each tagged item
        List<ItemStack> allCreativeItems = getAllAvailableItems(level); // Cached list
        // Each tag is expanded using the item registry's current tag contents. Every tagged item
        // contributes all its variants from the all-items list, deduplicated with the existing
        // entry as the filter side.
        for (ResourceLocation tagLoc : tags) {
            TagKey<Item> tagKey = TagKey.create(Registries.ITEM, tagLoc);
            for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tagKey)) {
                Item itemBase = holder.value();

                boolean foundVariations = false;

                for (ItemStack creativeStack : allCreativeItems) {
                    if (creativeStack.getItem() == itemBase) {
                        if (!containsStack(combined, creativeStack)) combined.add(creativeStack);
                        foundVariations = true;
                    }
                }

                // This fallback covers a tagged item absent from the all-items list.
                if (!foundVariations) {
                    ItemStack baseStack = new ItemStack(itemBase);
                    if (!containsStack(combined, baseStack)) combined.add(baseStack);
                }
            }
        }

        // 3. Items from Attributes
        for (String attrId : attributes) {
            // Unknown attribute ids are skipped silently.
            ItemAttribute attr = ItemAttributeRegistry.getById(attrId);
            if (attr != null) {
                for (ItemStack s : attr.getPreviewItems(level)) {
                    if (!containsStack(combined, s)) combined.add(s);
                }
            }
        }

        cachedPreviewItems = combined;
        return cachedPreviewItems;
    }



    /**
     * saveOptional lets empty stacks round-trip. Tags and attributes are written as strings in set
     * iteration order.
     */
    public CompoundTag save(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("IsWhitelist", isWhitelist);

        ListTag itemsTag = new ListTag();
        for (ItemStack s : filteredItems) itemsTag.add(s.saveOptional(provider));
        tag.put("Items", itemsTag);

        ListTag tagsTag = new ListTag();
        for (ResourceLocation rl : tags) tagsTag.add(StringTag.valueOf(rl.toString()));
        tag.put("Tags", tagsTag);

        ListTag exceptionsTag = new ListTag();
        for (ItemStack s : exceptions) exceptionsTag.add(s.saveOptional(provider));
        tag.put("Exceptions", exceptionsTag);

        ListTag attrsTag = new ListTag();
        for (String attr : attributes) attrsTag.add(StringTag.valueOf(attr));
        tag.put("Attributes", attrsTag);

        return tag;
    }
    /**
     * Load replaces all state and invalidates the instance caches. A missing list key leaves that
     * collection empty, and a missing IsWhitelist reads as false, so such data loads as a
     * blacklist.
     */
    public void load(CompoundTag tag, HolderLookup.Provider provider) {
        isWhitelist = tag.getBoolean("IsWhitelist");
        filteredItems.clear(); tags.clear(); exceptions.clear(); attributes.clear();
        cachedPreviewItems = null; cachedTagKeys = null; cachedAttributes = null;

        if (tag.contains("Items")) {
            // 10 and 8 are the NBT type ids for compound and string tags. A stored list of another
            // type reads as empty.
            ListTag itemsTag = tag.getList("Items", 10);
            for (int i = 0; i < itemsTag.size(); i++) {
                // Stacks that fail to parse are skipped.
                ItemStack.parse(provider, itemsTag.getCompound(i)).ifPresent(filteredItems::add);
            }
        }
        if (tag.contains("Tags")) {
            ListTag tagsTag = tag.getList("Tags", 8);
            for (int i = 0; i < tagsTag.size(); i++) tags.add(ResourceLocation.parse(tagsTag.getString(i)));
        }
        if (tag.contains("Exceptions")) {
            ListTag excTag = tag.getList("Exceptions", 10);
            for (int i = 0; i < excTag.size(); i++) {
                ItemStack.parse(provider, excTag.getCompound(i)).ifPresent(exceptions::add);
            }
        }
        if (tag.contains("Attributes")) {
            ListTag attrsTag = tag.getList("Attributes", 8);
            for (int i = 0; i < attrsTag.size(); i++) attributes.add(attrsTag.getString(i));
        }
    }
}
