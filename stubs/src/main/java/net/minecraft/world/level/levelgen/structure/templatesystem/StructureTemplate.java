// Stand-in for Minecraft's StructureTemplate, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplate {
}
