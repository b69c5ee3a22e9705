// Stand-in for NeoForge's TriState, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    DEFAULT,
    FALSE
}
