// Stand-in for NeoForge's RegisterClientExtensionsEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    private final Map<Block, IClientBlockExtensions> blocks = new HashMap<>();

    public RegisterClientExtensionsEvent() {
    }

    public void registerBlock(IClientBlockExtensions extensions, Block... blocks) {
        for (Block block : blocks) {
            this.blocks.put(block, extensions);
        }
    }

    public Map<Block, IClientBlockExtensions> getBlockExtensions() {
        return blocks;
    }
}
