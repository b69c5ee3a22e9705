// Stand-in for NeoForge's IPayloadContext, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/** The host gives each handler call one of these: the sending or receiving player and its side. */
public interface IPayloadContext {
    Player player();

    net.minecraft.network.protocol.PacketFlow flow();

    CompletableFuture<Void> enqueueWork(Runnable task);

    /** Sends a payload back the way this one came. */
    void reply(CustomPacketPayload payload);
}
