// Stand-in for Minecraft's ModelManager, written from the mod's own calls; not the real code.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.host.ClientHost;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.minecraft.client.renderer.RenderType;

// No models are loaded from files: a lookup gives the model the host's model events left at that location (the
// mod's own baked models), or the missing model, which has no quads.
public class ModelManager {
    private final TextureAtlas blockAtlas = new TextureAtlas();
    private final BakedModel missingModel = new BakedModel() {
        private final TextureAtlasSprite sprite = blockAtlas.getSprite(ResourceLocation.withDefaultNamespace("missingno"));

        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData data, RenderType renderType) {
            return List.of();
        }

        @Override
        public boolean usesBlockLight() {
            return true;
        }

        @Override
        public TextureAtlasSprite getParticleIcon() {
            return sprite;
        }
    };

    public BakedModel getModel(ModelResourceLocation location) {
        return ClientHost.MODELS.getOrDefault(location, missingModel);
    }

    public BakedModel getMissingModel() {
        return missingModel;
    }

    public TextureAtlas getAtlas(ResourceLocation location) {
        return blockAtlas;
    }
}
