// Stand-in for Create's CarriageContraptionEntity, written from the mod's own calls; not the real code.
package com.simibubi.create.content.trains.entity;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CarriageContraptionEntity extends AbstractContraptionEntity {
    private final Carriage carriage;

    public CarriageContraptionEntity(EntityType<?> type, Level level, Contraption contraption, Carriage carriage) {
        super(type, level, contraption);
        this.carriage = carriage;
    }

    public Carriage getCarriage() {
        return carriage;
    }
}
