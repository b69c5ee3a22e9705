// Stand-in for Minecraft's zombie, for the host's summon line; not the real code.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

// A hostile mob with health that stands still.
public class Zombie extends Mob implements Enemy {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }
}
