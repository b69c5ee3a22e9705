// Stand-in for Minecraft's cow, for the host's summon line; not the real code.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

// A passive mob with health that stands still.
public class Cow extends Mob {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }
}
