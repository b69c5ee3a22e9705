// Stand-in for NeoForge's DeferredHolder, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.registries;

public class DeferredHolder<R, T extends R> implements net.minecraft.core.Holder<R>, java.util.function.Supplier<T> {
    @Override
    public T get() {
        return null;
    }
}
