/*
 * Decides whether an item stack passes a pipe's item filter, and builds the item list a filter
 * screen previews. A filter holds explicit stacks, item tag ids, attribute ids and exception
 * stacks. test checks them in that order, exceptions override only tag or attribute hits, and the
 * whitelist flag decides whether a match passes or fails. Tag and attribute lookups and the
 * preview list are built lazily and kept until clearCaches or load resets them. A set shared by
 * all filters records which items have component variants, so that plain stacks of those items act
 * as wildcards; the server fills it from creative tabs and the client receives it by sync.
 */
package com.zenlatec.simplelogistics.pipenetwork;

import com.zenlatec.simplelogistics.pipenetwork.attributes.InGroupAttribute;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class PipeFilter {
    /**
     * When false the filter inverts: matching stacks are rejected and every other stack passes.
     */
    public boolean isWhitelist = true;
    public final List<ItemStack> filteredItems = new ArrayList<>();
    public final Set<ResourceLocation> tags = new LinkedHashSet<>();
    public final Set<String> attributes = new LinkedHashSet<>();
    /**
     * Exceptions veto only tag or attribute matches; they never affect stacks listed in
     * filteredItems, because test checks those first.
     */
    public final List<ItemStack> exceptions = new ArrayList<>();
    
    // Cache local para a Preview da GUI
    private List<ItemStack> cachedPreviewItems = null;

    /**
     * Built from tags and attributes by initCaches; editing those public sets directly is not seen
     * by test until clearCaches or load sets these back to null.
     */
    private transient List<TagKey<Item>> cachedTagKeys = null;
    private transient List<ItemAttribute> cachedAttributes = null;

    /**
     * Holds items seen in creative tabs with a non-empty component patch, so a plain stack of such
     * an item stands for all its variants.
     */
    private static final Set<Item> ITEMS_WITH_VARIANTS = new HashSet<>();
    /**
     * variantsCached is set once the set is filled on either side; wildcardsRequested keeps the
     * client from sending the request more than once.
     */
    private static boolean variantsCached = false;
    private static boolean wildcardsRequested = false;

    public static Set<Item> getItemsWithVariants() {
        return ITEMS_WITH_VARIANTS;
    }

    /**
     * A stack counts as a wildcard only when it has no components and its item is known to have
     * variants.
     */
    public static boolean isWildcard(ItemStack stack) {
        return stack.getComponentsPatch().isEmpty() && ITEMS_WITH_VARIANTS.contains(stack.getItem());
    }

    /**
     * Collects the items of every category tab. The client uses server-synced lists where
     * available and otherwise requests a sync and falls back to its local display items. The
     * server uses its own cached lists.
     */
    public static List<ItemStack> getAllCreativeItems(@Nullable Level level) {
        List<ItemStack> allItems = new ArrayList<>();
        if (level != null && level.isClientSide) {
            for (Map.Entry<net.minecraft.resources.ResourceKey<net.minecraft.world.item.CreativeModeTab>, net.minecraft.world.item.CreativeModeTab> entry : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
                net.minecraft.world.item.CreativeModeTab tab = entry.getValue();
                if (tab.getType() == net.minecraft.world.item.CreativeModeTab.Type.CATEGORY) {
                    net.minecraft.resources.ResourceLocation tabId = entry.getKey().location();
                    if (InGroupAttribute.isTabSynced(tabId)) allItems.addAll(InGroupAttribute.getSyncedTabItems(tabId));
                    else { InGroupAttribute.requestTabSync(tabId); allItems.addAll(tab.getDisplayItems()); }
                }
            }
        } else if (level != null) {
            for (Map.Entry<net.minecraft.resources.ResourceKey<net.minecraft.world.item.CreativeModeTab>, net.minecraft.world.item.CreativeModeTab> entry : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
                net.minecraft.world.item.CreativeModeTab tab = entry.getValue();
                if (tab.getType() == net.minecraft.world.item.CreativeModeTab.Type.CATEGORY) 
                    allItems.addAll(InGroupAttribute.getServerCachedTabItems(entry.getKey().location(), tab, level));
            }
        }
        
        // With a null level, or when no tab yields anything, one plain stack per registered item
        // is used instead.
        if (allItems.isEmpty()) {
            for (Item item : BuiltInRegistries.ITEM) allItems.add(new ItemStack(item));
        }

        // This call also starts the wildcard set: the client sends the request at most once and
        // waits for receiveWildcardsSync, while the server builds the set right away.
        if (!variantsCached && level != null) {
            if (level.isClientSide) {
                if (!wildcardsRequested) net.neoforged.neoforge.network.PacketDistributor.sendToServer(new com.zenlatec.simplelogistics.network.RequestWildcardsPayload());
                wildcardsRequested = true;
            } else {
                initServerWildcards(level);
            }
        }
        return allItems;
    }

    private void initCaches() {
        // Only cachedTagKeys is checked because both lists are built and cleared together; unknown
        // attribute ids are dropped, so test ignores them.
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
        cachedPreviewItems = null; // Limpa também o cache da GUI
    } 

    /**
     * Exceptions are not counted, so a filter holding only exceptions is empty and lets everything
     * through.
     */
    public boolean isEmpty() { return filteredItems.isEmpty() && tags.isEmpty() && attributes.isEmpty(); }

    /**
     * Asymmetric: stackA is the filter entry and stackB is the candidate. A plain entry matches
     * every variant of its item. An enchanted book entry matches if any of its stored enchantments
     * is on B, or matches any book if it stores none. Potions need equal contents. Other
     * non-damageable items need identical components, while damageable ones match whatever their
     * damage or enchantments.
     */
    public static boolean isSameItemForFilter(ItemStack stackA, ItemStack stackB) {
        if (!ItemStack.isSameItem(stackA, stackB)) return false;
        if (stackA.getComponentsPatch().isEmpty()) return true; 
        
        Item itemA = stackA.getItem();
        if (itemA instanceof net.minecraft.world.item.EnchantedBookItem) {
            java.util.Set<net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment>> enchantsA = stackA.getOrDefault(net.minecraft.core.component.DataComponents.STORED_ENCHANTMENTS, net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY).keySet();
            java.util.Set<net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment>> enchantsB = stackB.getOrDefault(net.minecraft.core.component.DataComponents.STORED_ENCHANTMENTS, net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY).keySet();
            
            if (enchantsA.isEmpty()) return true;

            for (var enchA : enchantsA) {
                for (var enchB : enchantsB) {
                    // Holders without a registry key fall back to comparing the enchantment values
                    // themselves.
                    if (enchA.unwrapKey().isPresent() && enchB.unwrapKey().isPresent()) {
                        if (enchA.unwrapKey().get().equals(enchB.unwrapKey().get())) return true;
                    } else {
                        if (enchA.value().equals(enchB.value())) return true;
                    }
                }
            }
            return false;
        } else if (itemA instanceof net.minecraft.world.item.PotionItem) {
            net.minecraft.world.item.alchemy.PotionContents potionA = stackA.getOrDefault(net.minecraft.core.component.DataComponents.POTION_CONTENTS, net.minecraft.world.item.alchemy.PotionContents.EMPTY);
            net.minecraft.world.item.alchemy.PotionContents potionB = stackB.getOrDefault(net.minecraft.core.component.DataComponents.POTION_CONTENTS, net.minecraft.world.item.alchemy.PotionContents.EMPTY);
            return potionA.equals(potionB);
        }
        
        if (!stackA.isDamageableItem()) return ItemStack.isSameItemSameComponents(stackA, stackB);
        return true;
    }

    private boolean containsStack(List<ItemStack> list, ItemStack stack) {
        // The list entry is passed first so that it acts as the pattern.
        for (ItemStack s : list) if (isSameItemForFilter(s, stack)) return true;
        return false;
    }

    public boolean test(ItemStack stack, Level level) {
        if (isEmpty()) return true;
        initCaches();

        // An explicit item match decides at once, before exceptions are consulted.
        if (containsStack(filteredItems, stack)) return isWhitelist;

        boolean isMatched = false;
        for (TagKey<Item> tagKey : cachedTagKeys) {
            if (stack.is(tagKey)) { isMatched = true; break; }
        }

        if (!isMatched) {
            for (ItemAttribute attr : cachedAttributes) {
                if (attr.appliesTo(stack, level)) { isMatched = true; break; }
            }
        }

        // Example, a whitelist with the logs tag and a birch log exception: an oak log returns
        // true, a birch log falls through to false, and stone returns false.
        if (isMatched && !containsStack(exceptions, stack)) return isWhitelist;
        return !isWhitelist;
    }

    /**
     * The result is reused until clearCaches or load, even if tab or wildcard syncs arrive later.
     */
    public List<ItemStack> getPreviewItems(@Nullable Level level) {
        if (cachedPreviewItems != null) return cachedPreviewItems;

        List<ItemStack> combined = new ArrayList<>();
        
        for (ItemStack stack : filteredItems) {
            // Duplicates are checked with earlier entries as the pattern, so a plain stack added
            // first hides later variants of its item.
            if (!containsStack(combined, stack)) combined.add(stack);
        }

        List<ItemStack> allCreativeItems = getAllCreativeItems(level);

        for (ResourceLocation tagLoc : tags) {
            TagKey<Item> tagKey = TagKey.create(Registries.ITEM, tagLoc);
            for (net.minecraft.core.Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tagKey)) {
                Item itemBase = holder.value();
                boolean foundVariations = false;
                
                // Every creative stack of a tag member is listed, which brings in its component
                // variants.
                for (ItemStack creativeStack : allCreativeItems) {
                    if (creativeStack.getItem() == itemBase) {
                        if (!containsStack(combined, creativeStack)) combined.add(creativeStack);
                        foundVariations = true;
                    }
                }
                
                // O item base entra se não houver variações ou se ele servir de wildcard
                if (!foundVariations || getItemsWithVariants().contains(itemBase)) {
                    // The plain stack is added after the variants when the item has variants,
                    // standing for the wildcard, or alone when no creative stack was found.
                    ItemStack baseStack = new ItemStack(itemBase);
                    if (!containsStack(combined, baseStack)) combined.add(baseStack);
                }
            }
        }

        // Attribute ids unknown to the registry are skipped, as in initCaches.
        for (String attrId : attributes) {
            ItemAttribute attr = ItemAttributeRegistry.getById(attrId);
            if (attr != null) {
                for (ItemStack stack : attr.getPreviewItems(level)) {
                    if (!containsStack(combined, stack)) combined.add(stack);
                }
            }
        }
        
        this.cachedPreviewItems = combined;
        return this.cachedPreviewItems;
    }

    public static void initServerWildcards(Level level) {
        // Does its work once per JVM on the server; later calls and client calls return at once.
        if (variantsCached || level.isClientSide) return;
        
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> entry : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
            CreativeModeTab tab = entry.getValue();
            if (tab.getType() == CreativeModeTab.Type.CATEGORY) {
                List<ItemStack> items = InGroupAttribute.getServerCachedTabItems(entry.getKey().location(), tab, level);
                for (ItemStack stack : items) {
                    // Only stacks carrying a component patch mark their item as having variants.
                    if (!stack.isEmpty() && !stack.getComponentsPatch().isEmpty()) {
                        ITEMS_WITH_VARIANTS.add(stack.getItem());
                    }
                }
            }
        }
        variantsCached = true;
    }

    /**
     * Replaces the client's set with the server's and marks it cached, so getAllCreativeItems
     * stops requesting it.
     */
    public static void receiveWildcardsSync(Set<Item> items) {
        ITEMS_WITH_VARIANTS.clear();
        ITEMS_WITH_VARIANTS.addAll(items);
        variantsCached = true;
    }

    public CompoundTag save(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("IsWhitelist", isWhitelist);

        ListTag itemsTag = new ListTag();
        // saveOptional writes empty stacks instead of failing on them.
        for (ItemStack stack : filteredItems) itemsTag.add(stack.saveOptional(provider));
        tag.put("Items", itemsTag);

        ListTag tagsTag = new ListTag();
        for (ResourceLocation rl : tags) tagsTag.add(StringTag.valueOf(rl.toString()));
        tag.put("Tags", tagsTag);

        ListTag exceptionsTag = new ListTag();
        for (ItemStack stack : exceptions) exceptionsTag.add(stack.saveOptional(provider));
        tag.put("Exceptions", exceptionsTag);

        ListTag attrsTag = new ListTag();
        for (String attr : attributes) attrsTag.add(StringTag.valueOf(attr));
        tag.put("Attributes", attrsTag);

        return tag;
    }

    public void load(CompoundTag tag, HolderLookup.Provider provider) {
        // Missing keys read as false or leave a collection empty; an empty tag therefore loads as
        // an empty blacklist, which still passes everything because test checks isEmpty first.
        isWhitelist = tag.getBoolean("IsWhitelist");
        filteredItems.clear(); tags.clear(); exceptions.clear(); attributes.clear();
        
        // The caches are cleared because they were built from the previous contents.
        cachedPreviewItems = null;
        cachedTagKeys = null;
        cachedAttributes = null;

        if (tag.contains("Items")) {
            // 10 and 8 are the NBT type ids for compound and string; stacks that fail to parse are
            // dropped.
            ListTag itemsTag = tag.getList("Items", 10);
            for (int i = 0; i < itemsTag.size(); i++) ItemStack.parse(provider, itemsTag.getCompound(i)).ifPresent(filteredItems::add);
        }
        if (tag.contains("Tags")) {
            ListTag tagsTag = tag.getList("Tags", 8);
            // A malformed id makes ResourceLocation.parse throw, which stops the rest of the load.
            for (int i = 0; i < tagsTag.size(); i++) tags.add(ResourceLocation.parse(tagsTag.getString(i)));
        }
        if (tag.contains("Exceptions")) {
            ListTag excTag = tag.getList("Exceptions", 10);
            for (int i = 0; i < excTag.size(); i++) ItemStack.parse(provider, excTag.getCompound(i)).ifPresent(exceptions::add);
        }
        if (tag.contains("Attributes")) {
            ListTag attrsTag = tag.getList("Attributes", 8);
            for (int i = 0; i < attrsTag.size(); i++) attributes.add(attrsTag.getString(i));
        }
    }
}
