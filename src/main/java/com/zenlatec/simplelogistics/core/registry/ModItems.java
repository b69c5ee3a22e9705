/*
 * Declares the mod's standalone items in a NeoForge item register: tools, speed upgrades, turret
 * magazines and crafting materials. Each entry is a supplier, so the item is built during the item
 * registry event. register first adds an id alias and then attaches the register to the mod event
 * bus. Several fields are typed as DeferredHolder<Item, Item>, so callers that need a subclass
 * method must cast what get() returns.
 */
package com.zenlatec.simplelogistics.core.registry;

import com.zenlatec.simplelogistics.SimpleLogistics;
import com.zenlatec.simplelogistics.content.pipewrench.PipeWrenchItem;
import com.zenlatec.simplelogistics.content.taginspector.TagInspectorItem;
import com.zenlatec.simplelogistics.content.upgrade.SpeedUpgradeItem;
import com.zenlatec.simplelogistics.core.debug.InventoryDebugStick;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    /**
     * createItems gives the register.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("simplelogistics");

    /**
     * stacksTo(1) keeps the debug stick, the wrench and the tag inspector from stacking.
     */
    public static final DeferredHolder<Item, InventoryDebugStick> INVENTORY_DEBUG_STICK = ITEMS.register("inventory_debug_stick", () ->
            new InventoryDebugStick(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, PipeWrenchItem> PIPE_WRENCH = ITEMS.register("pipe_wrench", () ->
            new PipeWrenchItem(new Item.Properties().stacksTo(1)));

    /**
     * The three tiers differ only in the float passed in: 1.5, 2.0 and 3.0.
     */
    public static final DeferredHolder<Item, Item> SPEED_UPGRADE_1 = ITEMS.register("speed_upgrade_1", () ->
            new SpeedUpgradeItem(1.5f, new Item.Properties()));
    public static final DeferredHolder<Item, Item> SPEED_UPGRADE_2 = ITEMS.register("speed_upgrade_2", () ->
            new SpeedUpgradeItem(2.0f, new Item.Properties()));
    public static final DeferredHolder<Item, Item> SPEED_UPGRADE_3 = ITEMS.register("speed_upgrade_3", () ->
            new SpeedUpgradeItem(3.0f, new Item.Properties()));

    // Turret items
    public static final DeferredHolder<Item, Item> MAGAZINE = ITEMS.register("magazine",
            () -> new Item(new Item.Properties()));
    /**
     * Magazines and the crafting materials below are plain Items with no behavior of their own.
     */
    public static final DeferredHolder<Item, Item> PIERCING_ROUNDS_MAGAZINE = ITEMS.register("piercing_rounds_magazine",
            () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> EXPLOSIVE_ROUNDS_MAGAZINE = ITEMS.register("explosive_rounds_magazine",
            () -> new Item(new Item.Properties()));

    // Crafting Materials
    public static final DeferredHolder<Item, Item> SULFUR = ITEMS.register("sulfur",
            () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> IRON_GEAR = ITEMS.register("iron_gear",
            () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> COPPER_WIRE = ITEMS.register("copper_wire",
            () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> ELECTRONIC_CIRCUIT = ITEMS.register("electronic_circuit",
            () -> new Item(new Item.Properties()));

    /**
     * The tag inspector is typed with its own class, so its methods can be reached without a cast.
     */
    public static final DeferredHolder<Item, TagInspectorItem> TAG_INSPECTOR = ITEMS.register("tag_inspector", () ->
            new TagInspectorItem(new Item.Properties().stacksTo(1)));

    /**
     * The alias is added before the register is attached, so it is in place when the registry
     * event runs.
     */
    public static void register(IEventBus eventBus) {
        // Saved data that still names simplelogistics:small_drill resolves to
        // simplelogistics:drill.
        ITEMS.addAlias(SimpleLogistics.getRL("small_drill"), SimpleLogistics.getRL("drill"));
        ITEMS.register(eventBus);
    }
}
