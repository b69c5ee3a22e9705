// Stand-in for Minecraft's InSquarePlacement, written from the mod's own calls; not the real code.
package net.minecraft.world.level.levelgen.placement;

public class InSquarePlacement extends PlacementModifier {
    public static InSquarePlacement spread() {
        return new InSquarePlacement();
    }

    @Override
    protected String type() {
        return "minecraft:in_square";
    }
}
