// Stand-in for NeoForge's ModConfigSpec, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.common;

public class ModConfigSpec {
}
