/*
 * Exposes item-handler capabilities for the autocrafter, drill, excavator and turret block
 * entities when the mod bus fires the capability registration event. Each provider maps a block
 * entity and the queried side to a handler. The drill and excavator return null for the bottom
 * face, so lookups from that side find no inventory.
 */
package com.zenlatec.simplelogistics.core.registry;

import com.zenlatec.simplelogistics.content.autocrafter.AutocrafterBlockEntity;
import com.zenlatec.simplelogistics.content.mining.drill.DrillBlockEntity;
import com.zenlatec.simplelogistics.content.mining.excavator.ExcavatorBlockEntity;
import com.zenlatec.simplelogistics.content.turret.TurretBlockEntity;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.IItemHandler;

@EventBusSubscriber(modid = "simplelogistics", bus = EventBusSubscriber.Bus.MOD)
public class RegisterEvents {
    @SubscribeEvent
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The autocrafter returns the same handler for every side, including a null side.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.AUTOCRAFTER_BE.get(),
                (be, side) -> be.getHandler()
        );

        // 钻机：底部不提供物品处理器
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.DRILL_BE.get(),
                (be, side) -> side == Direction.DOWN ? null : be.getHandler()
        );

        // Same rule as the drill: the down face yields null and every other side gets the handler.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.EXCAVATOR_BE.get(),
                (be, side) -> side == Direction.DOWN ? null : be.getHandler()
        );
        // The turret exposes its public inventory field directly on all sides.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.TURRET_BE.get(),
                (be, side) -> be.inventory
        );
    }
}
