// Stand-in for Create's Train, written from the mod's own calls; not the real code.
package com.simibubi.create.content.trains.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Train {
    public final UUID id;
    public final List<Carriage> carriages = new ArrayList<>();

    public Train(UUID id) {
        this.id = id;
    }
}
