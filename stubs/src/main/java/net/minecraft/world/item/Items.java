// Stand-in for Minecraft's Items: the vanilla items the mod names, written from the mod's own calls; not the real code.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item CHEST = register("chest", new BlockItem(Blocks.CHEST, new Item.Properties()));
    public static final Item REDSTONE_BLOCK = register("redstone_block", new BlockItem(Blocks.REDSTONE_BLOCK, new Item.Properties()));
    public static final Item CHARCOAL = register("charcoal", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    // Block items of vanilla blocks the mod never names: plain items here.
    public static final Item CRAFTING_TABLE = register("crafting_table", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new EnchantedBookItem(new Item.Properties().stacksTo(1)));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    /**
     * Green concrete is a plain item here too, not the block item Minecraft registers for it.
     */
    public static final Item GREEN_CONCRETE = register("green_concrete", new Item(new Item.Properties()));
    public static final Item GUNPOWDER = register("gunpowder", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item NAME_TAG = register("name_tag", new Item(new Item.Properties()));
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item QUARTZ = register("quartz", new Item(new Item.Properties()));
    public static final Item RAW_COPPER = register("raw_copper", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = register("raw_gold", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));

    // Block items of the blocks the excavator's default config gives as drops.
    static {
        java.util.List<String> ids = new java.util.ArrayList<>(java.util.List.of("dirt", "moss_block", "sand", "red_sand", "gravel", "sandstone",
                "red_sandstone", "mud", "clay", "coarse_dirt", "rooted_dirt", "cobblestone", "diorite", "granite", "andesite", "calcite", "tuff",
                "dripstone_block", "cobbled_deepslate", "snow_block", "ice", "packed_ice", "blue_ice", "obsidian", "netherrack", "magma_block",
                "basalt", "blackstone", "soul_sand", "soul_soil", "end_stone", "terracotta"));
        for (String colour : Blocks.COLOURS) ids.add(colour + "_terracotta");
        for (String id : ids) register(id, new BlockItem(BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(id)), new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        // Ids follow this file's registration order, so the numeric item ids that the stream codec
        // writes differ from Minecraft's.
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
