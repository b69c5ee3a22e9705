// Stand-in for Minecraft's RegistryAccess, written from the mod's own calls; not the real code.
package net.minecraft.core;

public interface RegistryAccess extends net.minecraft.core.HolderLookup.Provider {
}
