// Stand-in for Minecraft's ApplyBonusCount, written from the mod's own calls; not the real code.
package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonObject;
import net.minecraft.core.Holder;
import net.minecraft.world.item.enchantment.Enchantment;

public class ApplyBonusCount {
    // The ore formula: the count is multiplied by a random bonus that grows with the enchantment level.
    public static LootItemFunction.Builder addOreBonusCount(Holder<Enchantment> enchantment) {
        return () -> {
            JsonObject json = new JsonObject();
            json.addProperty("function", "minecraft:apply_bonus");
            json.addProperty("enchantment", enchantment.unwrapKey().map(k -> k.location().toString()).orElse(""));
            json.addProperty("formula", "minecraft:ore_drops");
            return json;
        };
    }
}
