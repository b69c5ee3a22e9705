// Stand-in for Create's AbstractContraptionEntity, written from the mod's own calls; not the real code.
package com.simibubi.create.content.contraptions;

public abstract class AbstractContraptionEntity extends net.minecraft.world.entity.Entity {
}
