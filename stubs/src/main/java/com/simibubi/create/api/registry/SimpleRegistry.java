// Stand-in for Create's SimpleRegistry, written from the mod's own calls; not the real code.
package com.simibubi.create.api.registry;

import java.util.HashMap;
import java.util.Map;

// A plain map from keys (blocks, block entity types) to what is registered for them.
public class SimpleRegistry<K, V> {
    private final Map<K, V> entries = new HashMap<>();

    public void register(K key, V value) {
        entries.put(key, value);
    }

    public V get(K key) {
        return entries.get(key);
    }
}
