// Stand-in for Minecraft's FormattedCharSequence, written from the mod's own calls; not the real code.
package net.minecraft.util;

public interface FormattedCharSequence {
}
