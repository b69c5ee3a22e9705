// Stand-in for Create's CarriageContraptionEntity, written from the mod's own calls; not the real code.
package com.simibubi.create.content.trains.entity;

public class CarriageContraptionEntity extends com.simibubi.create.content.contraptions.AbstractContraptionEntity {
}
