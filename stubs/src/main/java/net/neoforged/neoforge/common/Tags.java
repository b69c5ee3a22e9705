// Stand-in for NeoForge's Tags, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.common;

public class Tags {
}
