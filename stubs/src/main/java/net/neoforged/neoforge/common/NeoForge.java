// Stand-in for NeoForge's NeoForge, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.common;

public class NeoForge {
}
