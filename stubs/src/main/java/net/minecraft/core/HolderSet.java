// Stand-in for Minecraft's HolderSet, written from the mod's own calls; not the real code.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        List<Holder<T>> list = List.of(holders);
        return list::iterator;
    }

    // A tag with no holders bound, for a registry the stand-in does not have (its biomes) or a tag a bootstrap looks up.
    static <T> Named<T> emptyNamed(TagKey<T> key) {
        return new Named<>(key, List.of());
    }

    // The holders of a tag.
    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents;

        Named(TagKey<T> key, List<Holder<T>> contents) {
            this.key = key;
            this.contents = contents;
        }

        public TagKey<T> key() {
            return key;
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return contents.iterator();
        }
    }
}
