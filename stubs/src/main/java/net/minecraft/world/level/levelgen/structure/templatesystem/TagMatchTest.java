// Stand-in for Minecraft's TagMatchTest, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.google.gson.JsonObject;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class TagMatchTest extends RuleTest {
    private final TagKey<Block> tag;

    public TagMatchTest(TagKey<Block> tag) {
        this.tag = tag;
    }

    @Override
    public boolean test(BlockState state, RandomSource random) {
        return state.is(tag);
    }

    @Override
    protected String type() {
        return "minecraft:tag_match";
    }

    @Override
    protected void write(JsonObject json) {
        json.addProperty("tag", tag.location().toString());
    }
}
