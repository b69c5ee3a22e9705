/*
 * Holds the remaining ore amount for one surface ore block, saves it under "OreAmount" and sends
 * it to clients with block updates. On the server, loading and each change copy the ore type and
 * amount into the level's SurfaceOreManager, which RequestSurfaceOresPayload reads. setOreAmount
 * either changes the block's density when the amount crosses a threshold, or turns the block back
 * into its base once the amount reaches zero or below. On the client, model data carries the base
 * type and position, and each received update requests a model refresh and a re-render.
 */
package com.zenlatec.simplelogistics.content.mining.surfaceore;

import com.zenlatec.simplelogistics.core.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SurfaceOreBlockEntity extends BlockEntity {

    public static final ModelProperty<SurfaceOreBaseType> BASE_TYPE_PROP = new ModelProperty<>();
    public static final ModelProperty<BlockPos> POS = new ModelProperty<>();

    /**
     * The default of 100 stands until world generation or saved data replaces it, and it maps to
     * density 3.
     */
    private int oreAmount = 100;

    public SurfaceOreBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SURFACE_ORE_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel serverLevel) {
            // A state without ORE_TYPE is registered as "iron".
            String typeStr = getBlockState().hasProperty(SurfaceOreBlock.ORE_TYPE)
                    ? getBlockState().getValue(SurfaceOreBlock.ORE_TYPE).getId()
                    : "iron";
            // Each server-side load registers this position with the manager, so entries come back
            // as chunks load.
            SurfaceOreManager.get(serverLevel).setOre(worldPosition, typeStr, oreAmount);
        } else if (level != null && level.isClientSide()) {
            // On the client, the model is refreshed on load so the base type shows straight away.
            requestModelDataUpdate();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 8);
        }
    }

    public void setOreAmount(int newAmount) {
        // An unchanged amount returns early, with no save, manager write or client update.
        if (this.oreAmount == newAmount) return;

        // At zero or below, the stored amount is left untouched and the block is replaced. On the
        // client this branch does nothing.
        if (newAmount <= 0) {
            if (level instanceof ServerLevel serverLevel) {
                BlockState currentState = getBlockState();
                BlockState baseState = currentState.hasProperty(SurfaceOreBlock.BASE_TYPE)
                        ? currentState.getValue(SurfaceOreBlock.BASE_TYPE).getDefaultState()
                        : Blocks.GRASS_BLOCK.defaultBlockState();

                // Replacing the block triggers SurfaceOreBlock.onRemove, which also clears the
                // manager entry, before the direct removeOre call below.
                level.setBlock(worldPosition, baseState, Block.UPDATE_ALL);
                SurfaceOreManager.get(serverLevel).removeOre(worldPosition);
            }
            return;
        }

        // Density is read before the assignment so a threshold crossing can be detected. For
        // example, 25 to 18 drops density from 3 to 2 and rewrites the state, while 18 to 15 stays
        // at 2.
        int oldDensity = SurfaceOreBlock.getDensityLevelForAmount(this.oreAmount);

        this.oreAmount = newAmount;
        int newDensity = SurfaceOreBlock.getDensityLevelForAmount(this.oreAmount);

        setChanged();

        if (level instanceof ServerLevel serverLevel) {
            String typeStr = getBlockState().hasProperty(SurfaceOreBlock.ORE_TYPE)
                    ? getBlockState().getValue(SurfaceOreBlock.ORE_TYPE).getId()
                    : "iron";
            SurfaceOreManager.get(serverLevel).setOre(worldPosition, typeStr, newAmount);

            if (oldDensity != newDensity) {
                BlockState currentState = getBlockState();
                level.setBlock(worldPosition, currentState.setValue(SurfaceOreBlock.DENSITY, newDensity), Block.UPDATE_ALL);
            } else {
                // When density is unchanged the state stays the same, so only a client update is
                // sent, and it carries the new amount through getUpdatePacket.
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * Sets the amount without touching the manager or clients. The manager entry is created later,
     * when onLoad runs on the server.
     */
    public void setWorldGenData(int amount) {
        this.oreAmount = amount;
        setChanged();
    }

    @Override
    public @NotNull ModelData getModelData() {
        SurfaceOreBaseType baseType = getBlockState().hasProperty(SurfaceOreBlock.BASE_TYPE)
                ? getBlockState().getValue(SurfaceOreBlock.BASE_TYPE)
                : SurfaceOreBaseType.GRASS;

        return ModelData.builder()
                .with(BASE_TYPE_PROP, baseType)
                .with(POS, getBlockPos())
                .build();
    }

    @Override
    protected void saveAdditional(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("OreAmount", oreAmount);
    }

    @Override
    protected void loadAdditional(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("OreAmount")) {
            this.oreAmount = tag.getInt("OreAmount");
        }
    }

    @Override
    public @NotNull CompoundTag getUpdateTag(HolderLookup.@NotNull Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Adding the saved fields makes the update tag carry OreAmount to the client.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider lookupProvider) {
        super.handleUpdateTag(tag, lookupProvider);
        refreshClientModel();
    }

    @Override
    public void onDataPacket(@NotNull Connection connection, @NotNull ClientboundBlockEntityDataPacket pkt, HolderLookup.@NotNull Provider lookupProvider) {
        super.onDataPacket(connection, pkt, lookupProvider);
        // The packet path forwards its tag to handleUpdateTag, so both the chunk-load path and the
        // packet path end in refreshClientModel.
        handleUpdateTag(pkt.getTag(), lookupProvider);
    }

    private void refreshClientModel() {
        // Model refreshes only apply on the client, and the call does nothing before a level is
        // set.
        if (level != null && level.isClientSide()) {
            requestModelDataUpdate();
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 8);
        }
    }

    public int getOreAmount() {
        return oreAmount;
    }
}
