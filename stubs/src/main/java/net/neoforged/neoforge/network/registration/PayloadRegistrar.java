// Stand-in for NeoForge's PayloadRegistrar, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.network.registration;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Only appends entries to the event's shared list; unlike NeoForge's registrar it keeps no version
 * and has no versioned, optional or executesOn settings.
 */
public class PayloadRegistrar {
    /** One registered payload type: toServer is true for client-to-server payloads. */
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer) {
    }

    private final List<Entry<?>> entries;

    public PayloadRegistrar(List<Entry<?>> entries) {
        this.entries = entries;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        entries.add(new Entry<>(type, codec, handler, true));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        entries.add(new Entry<>(type, codec, handler, false));
        return this;
    }
}
