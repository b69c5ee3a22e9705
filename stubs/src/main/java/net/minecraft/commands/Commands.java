// Stand-in for Minecraft's Commands, written from the mod's own calls; not the real code.
package net.minecraft.commands;

public class Commands {
}
