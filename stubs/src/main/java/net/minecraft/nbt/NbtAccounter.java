// Stand-in for Minecraft's NbtAccounter, written from the mod's own calls; not the real code. It sets no limit.
package net.minecraft.nbt;

public class NbtAccounter {
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
