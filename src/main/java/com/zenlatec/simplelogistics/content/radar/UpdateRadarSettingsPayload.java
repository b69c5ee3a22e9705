/*
 * Carries a radar's enabled flag, radius and name from a player to the server and applies them.
 * The target radar is found through the player's open RadarMenu, not through anything in the
 * payload, so the packet does nothing unless that menu is open. A radar on a contraption is
 * handled by the Create compat code, given the entity, local position and level. Any other radar
 * gets the values directly on its block entity.
 */
package com.zenlatec.simplelogistics.content.radar;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateRadarSettingsPayload(boolean enabled, int radius, String name) implements CustomPacketPayload {
    public static final Type<UpdateRadarSettingsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("simplelogistics", "update_radar"));
    
    private static final boolean IS_CREATE_LOADED = ModList.get().isLoaded("create");

    /**
     * Fields go on the wire as boolean, int, then UTF-8 string, in record order.
     */
    public static final StreamCodec<FriendlyByteBuf, UpdateRadarSettingsPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, UpdateRadarSettingsPayload::enabled,
        ByteBufCodecs.INT, UpdateRadarSettingsPayload::radius,
        ByteBufCodecs.STRING_UTF8, UpdateRadarSettingsPayload::name,
        UpdateRadarSettingsPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final UpdateRadarSettingsPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player().containerMenu instanceof RadarMenu menu) {
                if (menu.isContraption) {
                    // The contraption entity is looked up by the id stored in the menu. If that
                    // entity no longer exists, or Create is not loaded, the settings are dropped
                    // without any reply.
                    net.minecraft.world.entity.Entity entity = context.player().level().getEntity(menu.contraptionEntityId);
                    if (entity != null && IS_CREATE_LOADED) {
                        com.zenlatec.simplelogistics.content.compat.create.CreateRadarServerCompat.handleContraptionPayload(
                            entity, menu.localPos, payload.radius(), payload.enabled(), payload.name(),
                            context.player().getServer(), (net.minecraft.server.level.ServerLevel) context.player().level()
                        );
                    }
                } else {
                    RadarBlockEntity be = menu.getBlockEntity();
                    if (be != null) {
                        // applySettings takes radius, enabled, name, which is a different order
                        // from the payload's record components.
                        be.applySettings(payload.radius(), payload.enabled(), payload.name());
                    }
                }
            }
        });
    }
}
