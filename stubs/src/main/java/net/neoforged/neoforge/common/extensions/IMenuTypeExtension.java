// Stand-in for NeoForge's IMenuTypeExtension, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.common.extensions;

public interface IMenuTypeExtension<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
}
