// Stand-in for NeoForge's IMenuTypeExtension, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

/** Menu types made by create() implement this, so the host can build client menus with the opening data. */
public interface IMenuTypeExtension<T extends AbstractContainerMenu> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new WithFactory<>(factory);
    }

    T create(int windowId, Inventory playerInv, RegistryFriendlyByteBuf extraData);

    final class WithFactory<T extends AbstractContainerMenu> extends MenuType<T> implements IMenuTypeExtension<T> {
        private final IContainerFactory<T> factory;

        WithFactory(IContainerFactory<T> factory) {
            super(factory, FeatureFlags.REGISTRY.allFlags());
            this.factory = factory;
        }

        @Override
        public T create(int windowId, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
            return factory.create(windowId, playerInv, extraData);
        }
    }
}
