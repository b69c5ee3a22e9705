// Stand-in for NeoForge's PacketDistributor, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
