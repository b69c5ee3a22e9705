// Stand-in for Minecraft's BlockLootSubProvider, written from the mod's own calls; not the real code.
package net.minecraft.data.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.entries.LootItem;

// Block loot tables, kept as their JSON (without the "type", which the table provider adds), under
// <block namespace>:blocks/<block path>. Every known block needs one.
public abstract class BlockLootSubProvider implements LootTableSubProvider {
    protected final HolderLookup.Provider registries;
    private final Map<Block, JsonObject> tables = new LinkedHashMap<>();

    /**
     * The explosion-resistant item set and the feature flags are ignored in this stub, so dropSelf
     * always adds survives_explosion and applyExplosionDecay always adds decay; in Minecraft,
     * items in that set get neither.
     */
    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures, HolderLookup.Provider registries) {
        this.registries = registries;
    }

    protected abstract void generate();

    protected abstract Iterable<Block> getKnownBlocks();

    @Override
    public void generate(BiConsumer<ResourceLocation, JsonObject> output) {
        generate();
        // Each known block must have a table here; Minecraft skips blocks whose loot table is set
        // to none.
        for (Block block : getKnownBlocks()) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            JsonObject table = tables.get(block);
            if (table == null) throw new IllegalStateException("Missing loottable '" + id + "' for block");
            output.accept(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()), table);
        }
    }

    protected void add(Block block, JsonObject table) {
        tables.put(block, table);
    }

    protected void add(Block block, Function<Block, JsonObject> factory) {
        add(block, factory.apply(block));
    }

    protected void dropSelf(Block block) {
        add(block, table(pool(itemEntry(block), condition("minecraft:survives_explosion"))));
    }

    protected static JsonObject noDrop() {
        return new JsonObject();
    }

    // The block itself when mined with Silk Touch, otherwise the given entry.
    protected JsonObject createSilkTouchDispatchTable(Block block, LootItem.Builder otherwise) {
        JsonObject silkTouch = condition("minecraft:match_tool");
        silkTouch.add("predicate", JsonParser.parseString("{\"predicates\":{\"minecraft:enchantments\":[{\"enchantments\":\"minecraft:silk_touch\",\"levels\":{\"min\":1}}]}}"));
        JsonObject self = itemEntry(block);
        self.add("conditions", array(silkTouch));
        JsonObject alternatives = new JsonObject();
        alternatives.addProperty("type", "minecraft:alternatives");
        alternatives.add("children", array(self, otherwise.toJson()));
        return table(pool(alternatives, null));
    }

    // Explosions destroy part of the drop.
    protected LootItem.Builder applyExplosionDecay(ItemLike item, LootItem.Builder builder) {
        return builder.apply(() -> {
            JsonObject function = new JsonObject();
            function.addProperty("function", "minecraft:explosion_decay");
            return function;
        });
    }

    private static JsonObject itemEntry(ItemLike item) {
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "minecraft:item");
        entry.addProperty("name", BuiltInRegistries.ITEM.getKey(item.asItem()).toString());
        return entry;
    }

    private static JsonObject condition(String name) {
        JsonObject condition = new JsonObject();
        condition.addProperty("condition", name);
        return condition;
    }

    private static JsonObject pool(JsonObject entry, JsonObject condition) {
        JsonObject pool = new JsonObject();
        pool.addProperty("rolls", 1.0);
        pool.addProperty("bonus_rolls", 0.0);
        pool.add("entries", array(entry));
        if (condition != null) pool.add("conditions", array(condition));
        return pool;
    }

    private static JsonObject table(JsonObject pool) {
        JsonObject table = new JsonObject();
        table.add("pools", array(pool));
        return table;
    }

    private static JsonArray array(JsonObject... elements) {
        JsonArray array = new JsonArray();
        for (JsonObject element : elements) array.add(element);
        return array;
    }
}
