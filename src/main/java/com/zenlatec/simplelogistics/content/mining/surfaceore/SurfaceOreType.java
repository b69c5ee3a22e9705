/*
 * Defines each surface ore kind with fixed defaults (tint, map color, rarity, richness, time), a
 * drop item resolved on demand, an optional required mod and the dimensions where it may appear.
 * The values used at runtime come from ModConfig rather than from these defaults: getRarity,
 * getBaseRichness and getBaseMiningTicks read the type's entry from SURFACE_ORE_SETTINGS, and the
 * first two scale it by global settings. A static id map built after the constants backs fromId.
 * getAvailableTypes filters all constants by loaded mod and dimension to give the candidate types
 * for a level.
 */
package com.zenlatec.simplelogistics.content.mining.surfaceore;

import com.zenlatec.simplelogistics.ModConfig;
import com.zenlatec.simplelogistics.core.registry.ModItems;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.NotNull;

public enum SurfaceOreType implements StringRepresentable {
    COAL("coal", 0x2A2A2A, MapColor.COLOR_BLACK, 20, 800, 30.0, () -> Items.COAL, Level.OVERWORLD),
    COPPER("copper", 0xE77C56, MapColor.COLOR_ORANGE, 30, 500, 60.0, () -> Items.RAW_COPPER, Level.OVERWORLD),
    IRON("iron", 0xD8AF93, MapColor.DIRT, 30, 500, 60.0, () -> Items.RAW_IRON, Level.OVERWORLD),
    REDSTONE("redstone", 0xAA0000, MapColor.COLOR_RED, 50, 400, 50.0, () -> Items.REDSTONE, Level.OVERWORLD),
    LAPIS("lapis", 0x1B47A4, MapColor.COLOR_BLUE, 50, 400, 50.0, () -> Items.LAPIS_LAZULI, Level.OVERWORLD),
    SULFUR("sulfur", 0xECF31C, MapColor.COLOR_YELLOW, 50, 300, 45.0, ModItems.SULFUR, Level.OVERWORLD),
    GOLD("gold", 0xFFBF00, MapColor.GOLD, 70, 200, 75.0, () -> Items.RAW_GOLD, Level.OVERWORLD),
    EMERALD("emerald", 0x17DD62, MapColor.COLOR_LIGHT_GREEN, 150, 200, 120.0, () -> Items.EMERALD, Level.OVERWORLD),
    DIAMOND("diamond", 0x4AEDD9, MapColor.DIAMOND, 150, 100, 120.0, () -> Items.DIAMOND, Level.OVERWORLD),
    /**
     * The zinc item is looked up in the item registry by name only when the supplier runs. Its
     * requiredMod "create" makes isAvailable false unless that mod is loaded.
     */
    ZINC("zinc", 0xB1E9C0, MapColor.COLOR_LIGHT_GRAY, 30, 500, 60.0,
            () -> BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "raw_zinc")), "create", Level.OVERWORLD),
    NETHER_QUARTZ("nether_quartz", 0xCCAFA9, MapColor.QUARTZ, 20, 1000, 30.0, () -> Items.QUARTZ, Level.NETHER),
    NETHER_GOLD("nether_gold", 0xFFBF00, MapColor.GOLD, 30, 800, 10.0, () -> Items.GOLD_NUGGET, Level.NETHER),
    NETHERITE("netherite", 0x6D4C41, MapColor.COLOR_BLACK, 150, 80, 180.0, () -> Items.NETHERITE_SCRAP, Level.NETHER);

    private final String id;
    private final int color;
    private final MapColor mapColor;
    private final int defaultRarity;
    private final int defaultRichness;
    private final double defaultTime;
    /**
     * Resolved only when getDrop calls it, not while the enum constants are being built.
     */
    private final Supplier<Item> dropItem;
    private final String requiredMod;
    private final List<ResourceKey<Level>> validDimensions;

    /**
     * Filled by the static block below, which runs after every constant exists. The keys are the
     * ids, and all of them are distinct.
     */
    private static final Map<String, SurfaceOreType> BY_ID = new HashMap<>();
    static {
        for (SurfaceOreType type : values()) {
            BY_ID.put(type.getId(), type);
        }
    }

    /**
     * Delegates with a null requiredMod, which isAvailable treats as always available.
     */
    @SafeVarargs
    SurfaceOreType(String id, int color, MapColor mapColor, int defaultRarity,
                   int defaultRichness, double defaultTime,
                   Supplier<Item> dropItem, ResourceKey<Level>... dimensions) {
        this(id, color, mapColor, defaultRarity, defaultRichness, defaultTime, dropItem, null, dimensions);
    }

    @SafeVarargs
    SurfaceOreType(String id, int color, MapColor mapColor, int defaultRarity,
                   int defaultRichness, double defaultTime,
                   Supplier<Item> dropItem, String requiredMod, ResourceKey<Level>... dimensions) {
        this.id = id;
        this.color = color;
        this.mapColor = mapColor;
        this.defaultRarity = defaultRarity;
        this.defaultRichness = defaultRichness;
        this.defaultTime = defaultTime;
        this.dropItem = dropItem;
        this.requiredMod = requiredMod;
        // With no dimensions given, the type is valid only in the overworld.
        this.validDimensions = dimensions.length > 0 ? List.of(dimensions) : List.of(Level.OVERWORLD);
    }

    public String getId() { return id; }

    @NotNull
    @Override
    public String getSerializedName() { return id; }

    public int getColor() { return color; }

    public net.minecraft.world.level.material.MapColor getMapColor() { return mapColor; }

    public int getDefaultRarity() { return defaultRarity; }
    public int getDefaultRichness() { return defaultRichness; }
    public double getDefaultTime() { return defaultTime; }

    private ModConfig.OreConfigData getConfigData() {
        return ModConfig.SURFACE_ORE_SETTINGS.getData(this);
    }

    public int getRarity() {
        // A frequency at or below 0.01 yields Integer.MAX_VALUE instead of dividing by a near-zero
        // value.
        if (ModConfig.SURFACE_ORE_FREQUENCY.get() <= 0.01) {
            return Integer.MAX_VALUE;
        }
        // A higher frequency lowers the result. A configured rarity of 30 gives 15 at frequency
        // 2.0 and 60 at frequency 0.5. The quotient is floored at 1 and then truncated to an int.
        return (int) Math.max(1, getConfigData().rarity() / ModConfig.SURFACE_ORE_FREQUENCY.get());
    }

    public int getBaseRichness() {
        // The configured richness is scaled by the global richness multiplier and truncated, so
        // 500 × 1.5 gives 750.
        return (int) (getConfigData().richness() * ModConfig.SURFACE_ORE_RICHNESS.get());
    }
    /**
     * Returned as configured, with no global multiplier applied.
     */
    public int getBaseMiningTicks() { return getConfigData().ticks(); }

    public ItemStack getDrop() {
        Item item = dropItem.get();
        // An AIR item becomes ItemStack.EMPTY rather than a stack of air, so callers can test
        // isEmpty.
        return item != Items.AIR ? new ItemStack(item) : ItemStack.EMPTY;
    }

    public boolean isAvailable() {
        return requiredMod == null || ModList.get().isLoaded(requiredMod);
    }

    public boolean isValidForDimension(ResourceKey<Level> dimension) {
        return validDimensions.contains(dimension);
    }

    public static SurfaceOreType fromId(String id) {
        // An unknown id falls back to IRON, so the method never returns null.
        return BY_ID.getOrDefault(id, IRON);
    }

    public static SurfaceOreType[] getAvailableTypes(ResourceKey<Level> dimension) {
        // Results keep the order in which the constants are declared, and the array is empty when
        // no loaded type lists the dimension.
        return Arrays.stream(values())
                .filter(SurfaceOreType::isAvailable)
                .filter(t -> t.isValidForDimension(dimension))
                .toArray(SurfaceOreType[]::new);
    }
}
