// Stand-in for Minecraft's SoundType, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType SAND = new SoundType("sand");
    public static final SoundType SNOW = new SoundType("snow");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType NETHERRACK = new SoundType("netherrack");
    public static final SoundType SOUL_SAND = new SoundType("soul_sand");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType COPPER = new SoundType("copper");
    public static final SoundType DEEPSLATE = new SoundType("deepslate");

    /**
     * Only a place sound is kept. Minecraft's SoundType also holds break, step, hit and fall
     * sounds, plus a volume and a pitch.
     */
    private final SoundEvent placeSound;

    // The place sound is block.<name>.place.
    public SoundType(String name) {
        this.placeSound = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + ".place"));
    }

    public SoundEvent getPlaceSound() { return placeSound; }
}
