/*
 * Registers this mod's Jade providers. The common side attaches server-data providers that copy
 * values from surface-ore and owned block entities into tooltip data. The client side attaches
 * tooltip components for surface ore, pipe and owned blocks. The pipe filter has no server-data
 * registration here, because its tooltip reads a client-side cache instead.
 */
package com.zenlatec.simplelogistics.content.compat.jade;

import com.zenlatec.simplelogistics.content.group.OwnedBlock;
import com.zenlatec.simplelogistics.content.group.OwnedBlockEntity;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlock;
import com.zenlatec.simplelogistics.content.mining.surfaceore.SurfaceOreBlockEntity;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public class JadePlugin implements IWailaPlugin {

    /**
     * These are keyed by block-entity class, so appendServerData runs only for block entities of
     * these classes.
     */
    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerBlockDataProvider(SurfaceOreProvider.INSTANCE, SurfaceOreBlockEntity.class);
        registration.registerBlockDataProvider(OwnedBlockProvider.INSTANCE, OwnedBlockEntity.class);
    }

    /**
     * These are keyed by block class. The owner and surface-ore tooltips show only what their
     * server-data registrations above wrote, so each pair must stay registered together.
     */
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(SurfaceOreProvider.INSTANCE, SurfaceOreBlock.class);
        registration.registerBlockComponent(PipeFilterProvider.INSTANCE, PipeBlock.class);
        // REGISTER OWNER
        registration.registerBlockComponent(OwnedBlockProvider.INSTANCE, OwnedBlock.class);
    }
}
