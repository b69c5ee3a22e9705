// Stand-in for NeoForge's RegisterClientExtensionsEvent, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// The host draws no blocks, so nothing reads the extensions: registering keeps nothing.
public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public RegisterClientExtensionsEvent() {
    }

    public void registerBlock(IClientBlockExtensions extensions, Block... blocks) {
    }
}
