// Stand-in for Create's Carriage, written from the mod's own calls; not the real code.
package com.simibubi.create.content.trains.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class Carriage {
    public final Train train;
    // Where the carriage is, in each dimension it is present in.
    public final Map<ResourceKey<Level>, BlockPos> positions = new LinkedHashMap<>();

    public Carriage(Train train) {
        this.train = train;
    }

    public List<ResourceKey<Level>> getPresentDimensions() {
        return new ArrayList<>(positions.keySet());
    }

    public Optional<BlockPos> getPositionInDimension(ResourceKey<Level> dimension) {
        return Optional.ofNullable(positions.get(dimension));
    }
}
