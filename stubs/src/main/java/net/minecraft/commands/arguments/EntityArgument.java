// Stand-in for Minecraft's EntityArgument, written from the mod's own calls; not the real code.
package net.minecraft.commands.arguments;

public class EntityArgument {
}
