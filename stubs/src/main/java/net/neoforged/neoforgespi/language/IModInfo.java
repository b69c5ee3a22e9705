// Stand-in for NeoForge's IModInfo, written from the mod's own calls; not the real code.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getDisplayName();
}
