// Stand-in for Minecraft's SetItemCountFunction, written from the mod's own calls; not the real code.
package net.minecraft.world.level.storage.loot.functions;

public class SetItemCountFunction {
}
