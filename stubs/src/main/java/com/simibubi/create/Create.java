// Stand-in for Create's Create, written from the mod's own calls; not the real code.
package com.simibubi.create;

import com.simibubi.create.content.trains.entity.Train;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Create {
    public static final Railways RAILWAYS = new Railways();

    // The trains that exist, by id.
    public static class Railways {
        public final Map<UUID, Train> trains = new HashMap<>();
    }
}
