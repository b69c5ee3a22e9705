// Stand-in for Jade's side of plugin loading, written from the mod's own calls; not the real code.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;

// Keeps what a plugin registers, by the block or block entity class it applies to.
public class WailaRegistration implements IWailaCommonRegistration, IWailaClientRegistration {
    public final Map<Class<? extends BlockEntity>, List<IServerDataProvider<BlockAccessor>>> blockDataProviders = new LinkedHashMap<>();
    public final Map<Class<? extends Block>, List<IBlockComponentProvider>> blockComponents = new LinkedHashMap<>();

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> blockEntityClass) {
        blockDataProviders.computeIfAbsent(blockEntityClass, c -> new ArrayList<>()).add(provider);
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        blockComponents.computeIfAbsent(blockClass, c -> new ArrayList<>()).add(provider);
    }
}
