// Part of the stand-in host (stands in for the game's connection between client and server, as in a single-player
// game): a payload sent either way is encoded with its registered stream codec, decoded, and handed to the handler
// registered for that direction, with a context that names the player.
package net.neoforged.fml.loading.host;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Network {
    /** A clientbound payload as its player received it. */
    public record Sent(ServerPlayer player, CustomPacketPayload payload) {
    }

    /** Every clientbound payload the server sent, decoded, in order. */
    public static final List<Sent> SENT = new CopyOnWriteArrayList<>();
    /** The server player whose client runs in this process (the local player); null without a client part. */
    public static ServerPlayer localPlayer;
    /** The client's own player, which clientbound handlers see; the client part sets it. */
    public static Supplier<Player> clientPlayer = () -> null;

    private Network() {
    }

    public static void install(MinecraftServer server) {
        PacketDistributor.toServer = payload -> {
            if (localPlayer == null) throw new IllegalStateException("No client is connected to send " + payload.type().id());
            handle(copy(payload, true), PacketFlow.SERVERBOUND, localPlayer, server::execute);
        };
        PacketDistributor.toPlayer = (player, payload) -> {
            CustomPacketPayload received = copy(payload, false);
            SENT.add(new Sent(player, received));
            Player client = clientPlayer.get();
            if (player == localPlayer && client != null) handle(received, PacketFlow.CLIENTBOUND, client, Runnable::run);
        };
    }

    private static PayloadRegistrar.Entry<?> entry(CustomPacketPayload payload, boolean toServer) {
        for (PayloadRegistrar.Entry<?> entry : ModLoader.PAYLOADS) {
            if (entry.type().equals(payload.type())) {
                if (entry.toServer() != toServer) {
                    throw new IllegalStateException(payload.type().id() + " is not registered to be sent " + (toServer ? "to the server" : "to clients"));
                }
                return entry;
            }
        }
        throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
    }

    /** What the other side decodes from the bytes the payload's codec writes. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T copy(CustomPacketPayload payload, boolean toServer) {
        PayloadRegistrar.Entry<T> entry = (PayloadRegistrar.Entry<T>) entry(payload, toServer);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), ModLoader.registryAccess());
        entry.codec().encode(buf, (T) payload);
        T decoded = entry.codec().decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException(payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        return decoded;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(T payload, PacketFlow flow, Player player, Consumer<Runnable> executor) {
        PayloadRegistrar.Entry<T> entry = (PayloadRegistrar.Entry<T>) entry(payload, flow == PacketFlow.SERVERBOUND);
        entry.handler().handle(payload, new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public PacketFlow flow() {
                return flow;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                executor.accept(() -> {
                    task.run();
                    done.complete(null);
                });
                return done;
            }

            @Override
            public void reply(CustomPacketPayload reply) {
                if (flow == PacketFlow.SERVERBOUND) PacketDistributor.sendToPlayer((ServerPlayer) player, reply);
                else PacketDistributor.sendToServer(reply);
            }
        });
    }
}
