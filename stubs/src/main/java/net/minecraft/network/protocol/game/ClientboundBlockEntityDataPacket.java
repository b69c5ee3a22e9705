// Stand-in for Minecraft's ClientboundBlockEntityDataPacket, written from the mod's own calls; not the real code.
package net.minecraft.network.protocol.game;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(CompoundTag tag) {
        this.tag = tag;
    }

    // Carries the block entity's update tag.
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        RegistryAccess registries = blockEntity.getLevel() != null ? blockEntity.getLevel().registryAccess() : null;
        return new ClientboundBlockEntityDataPacket(blockEntity.getUpdateTag(registries != null ? registries : RegistryAccess.EMPTY));
    }

    public CompoundTag getTag() {
        return tag;
    }
}
