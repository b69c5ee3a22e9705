// Stand-in for Minecraft's RuleTest, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

// A test of a block state; as data: {"predicate_type": <type>, ...its fields}.
public abstract class RuleTest {
    public static final Codec<RuleTest> CODEC = Codec.of(json -> {
        JsonObject o = json.getAsJsonObject();
        String type = o.get("predicate_type").getAsString();
        if (!type.equals("minecraft:tag_match")) throw new IllegalArgumentException("Unknown rule test " + type);
        return new TagMatchTest(TagKey.create(Registries.BLOCK, ResourceLocation.parse(o.get("tag").getAsString())));
    }, test -> {
        JsonObject json = new JsonObject();
        json.addProperty("predicate_type", test.type());
        test.write(json);
        return json;
    });

    public abstract boolean test(BlockState state, RandomSource random);

    protected abstract String type();

    protected abstract void write(JsonObject json);
}
