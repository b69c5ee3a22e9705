package com.zenlatec.simplelogistics.core.registry;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Pipe wrench state kept on the item stack. Each component is saved with the stack and sent to
 * clients, because the server sets them and the client HUD and previews read them.
 */
public class ModDataComponents {
    public static final DeferredRegister.DataComponents DATA_COMPONENTS = DeferredRegister.createDataComponents("simplelogistics");

    /**
     * The name of a WrenchMode constant. A stack without it reads as SPLIT.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> WRENCH_MODE = DATA_COMPONENTS.registerComponentType("wrench_mode",
            builder -> builder.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /**
     * First clicked position of a PLACE or DELETE action, removed once the action ends.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockPos>> WRENCH_START_POS = DATA_COMPONENTS.registerComponentType("wrench_start_pos",
            builder -> builder.persistent(BlockPos.CODEC).networkSynchronized(BlockPos.STREAM_CODEC));

    /**
     * Face of the first clicked inventory, stored next to WRENCH_START_POS.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Direction>> WRENCH_START_FACE = DATA_COMPONENTS.registerComponentType("wrench_start_face",
            builder -> builder.persistent(Direction.CODEC).networkSynchronized(Direction.STREAM_CODEC));

    public static void register(IEventBus eventBus) {
        DATA_COMPONENTS.register(eventBus);
    }
}
