// Stand-in for Create's BlazeBurnerBlockEntity, written from the mod's own calls; not the real code.
package com.simibubi.create.content.processing.burner;

public class BlazeBurnerBlockEntity extends net.minecraft.world.level.block.entity.BlockEntity {
}
