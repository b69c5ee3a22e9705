// Stand-in for Minecraft's CommandSourceStack, written from the mod's own calls; not the real code.
package net.minecraft.commands;

public class CommandSourceStack implements net.minecraft.commands.SharedSuggestionProvider {
}
