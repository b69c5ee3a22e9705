// Stand-in for Minecraft's NonNullList, written from the mod's own calls; not the real code.
package net.minecraft.core;

public class NonNullList<E> extends java.util.AbstractList<E> {
    @Override
    public E get(int index) {
        throw new IndexOutOfBoundsException(index);
    }

    @Override
    public int size() {
        return 0;
    }
}
