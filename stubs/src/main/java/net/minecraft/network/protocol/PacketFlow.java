// Stand-in for Minecraft's PacketFlow, written from the mod's own calls; not the real code.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND;

    public boolean isClientbound() {
        return this == CLIENTBOUND;
    }
}
