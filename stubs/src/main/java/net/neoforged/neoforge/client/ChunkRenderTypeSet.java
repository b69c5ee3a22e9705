// Stand-in for NeoForge's ChunkRenderTypeSet, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;

/**
 * Iterates in the order the types were given, unlike NeoForge's set, which follows the game's
 * fixed chunk layer order.
 */
public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Set<RenderType> types) {
        this.types = Collections.unmodifiableSet(types);
    }

    public static ChunkRenderTypeSet of(RenderType... types) {
        return new ChunkRenderTypeSet(new LinkedHashSet<>(Arrays.asList(types)));
    }

    public static ChunkRenderTypeSet union(ChunkRenderTypeSet... sets) {
        Set<RenderType> types = new LinkedHashSet<>();
        for (ChunkRenderTypeSet set : sets) {
            types.addAll(set.types);
        }
        return new ChunkRenderTypeSet(types);
    }

    public boolean contains(RenderType type) {
        return types.contains(type);
    }

    @Override
    public Iterator<RenderType> iterator() {
        return types.iterator();
    }
}
