/*
 * Shows a surface ore block's ore amount in its Jade tooltip. The server copies the block entity's
 * ore amount into the tooltip data under "OreAmount". The client reads it back together with the
 * drop item of the block's ore type, and renders a small icon followed by the count and the item
 * name.
 */
package com.zenlatec.simplelogistics.content.compat.jade;

import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlock;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlockEntity;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.IElementHelper;

public enum SurfaceOreProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        // Without the key, for example when the block entity is not a SurfaceOreBlockEntity or
        // server data has not arrived, no line is added.
        if (accessor.getServerData().contains("OreAmount")) {
            int amount = accessor.getServerData().getInt("OreAmount");

            BlockState state = accessor.getBlockState();
            // The property check keeps getValue from failing on a state that has no ORE_TYPE; such
            // a state shows nothing even when an amount is known.
            if (state.hasProperty(SurfaceOreBlock.ORE_TYPE)) {
                SurfaceOreType oreType = state.getValue(SurfaceOreBlock.ORE_TYPE);
                ItemStack drop = oreType.getDrop();

                tooltip.add(IElementHelper.get().smallItem(drop));
                // The text goes on the same line as the icon. For example, an amount of 12 renders
                // the icon followed by "12× " and the drop's hover name.
                tooltip.append(Component.literal(amount + "× ").append(drop.getHoverName()));
            }
        }
    }

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        if (accessor.getBlockEntity() instanceof SurfaceOreBlockEntity be) {
            data.putInt("OreAmount", be.getOreAmount());
        }
    }

    @Override
    public ResourceLocation getUid() {
        // A new ResourceLocation is built on each call, but it is always the same namespace and
        // path, so Jade sees one id.
        return ResourceLocation.fromNamespaceAndPath("simplelogistics", "surface_ore");
    }
}
