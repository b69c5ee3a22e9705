// Stand-in for Minecraft's SharedSuggestionProvider, written from the mod's own calls; not the real code.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
