// Stand-in for NeoForge's IClientBlockExtensions, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.extensions.common;

public interface IClientBlockExtensions {
}
