// Stand-in for NeoForge's IPayloadContext, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
