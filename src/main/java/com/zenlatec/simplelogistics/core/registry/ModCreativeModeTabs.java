/*
 * Declares one creative tab that lists the mod's blocks and items in a fixed order. The tab sits
 * in a DeferredRegister for creative tabs. Its icon and contents are lambdas, so the ModBlocks and
 * ModItems holders are read only when the game builds the tab, long after registration. register
 * must attach the register to the mod event bus for the tab to exist.
 */
package com.zenlatec.simplelogistics.core.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeModeTabs {
    /**
     * The tab's id becomes simplelogistics:sl_tab.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "simplelogistics");

    /**
     * The icon is built lazily from the tier 1 autocrafter, and the title key names the
     * autocrafter even though the tab holds every entry below.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> SL_TAB = CREATIVE_MODE_TABS.register("sl_tab", () -> CreativeModeTab.builder()
            .icon(() -> new ItemStack((ItemLike) ModBlocks.AUTOCRAFTER_1.get()))
            .title(Component.translatable("creativetab.simplelogistics.autocrafter"))
            .displayItems((parameters, output) -> {
                // Calls to accept set the display order, so the three autocrafter tiers appear
                // first.
                output.accept((ItemLike) ModBlocks.AUTOCRAFTER_1.get());
                output.accept((ItemLike) ModBlocks.AUTOCRAFTER_2.get());
                output.accept((ItemLike) ModBlocks.AUTOCRAFTER_3.get());
                // Blocks are cast to ItemLike and turned into stacks through their item form, so
                // each block listed needs one.
                output.accept((ItemLike) ModBlocks.DRILL.get());
                output.accept((ItemLike) ModBlocks.EXCAVATOR.get());
                output.accept((ItemLike) ModBlocks.RADAR.get());
                output.accept((ItemLike) ModBlocks.RADAR_MONITOR.get());
                output.accept((ItemLike) ModBlocks.TURRET.get());
                
                // The magazines come right after the turret and are already Items, so no cast is
                // needed.
                output.accept(ModItems.MAGAZINE.get());
                output.accept(ModItems.PIERCING_ROUNDS_MAGAZINE.get());
                output.accept(ModItems.EXPLOSIVE_ROUNDS_MAGAZINE.get());
                
                // Tools come next, followed by the pipes from oak up to diamond.
                output.accept(ModItems.TAG_INSPECTOR.get());
                output.accept(ModItems.PIPE_WRENCH.get());
                output.accept((ItemLike) ModBlocks.OAK_PIPE.get());
                output.accept((ItemLike) ModBlocks.COPPER_PIPE.get());
                output.accept((ItemLike) ModBlocks.IRON_PIPE.get());
                output.accept((ItemLike) ModBlocks.GOLDEN_PIPE.get());
                output.accept((ItemLike) ModBlocks.DIAMOND_PIPE.get());
                // Both sulfur ore variants sit just before the sulfur item they relate to.
                output.accept((ItemLike) ModBlocks.SULFUR_ORE.get());
                output.accept((ItemLike) ModBlocks.DEEPSLATE_SULFUR_ORE.get());
                output.accept(ModItems.SULFUR.get());
                output.accept(ModItems.IRON_GEAR.get());
                output.accept(ModItems.COPPER_WIRE.get());
                output.accept(ModItems.ELECTRONIC_CIRCUIT.get());
                // Speed upgrades close the list in tier order.
                output.accept(ModItems.SPEED_UPGRADE_1.get());
                output.accept(ModItems.SPEED_UPGRADE_2.get());
                output.accept(ModItems.SPEED_UPGRADE_3.get());
            })
            .build());

    /**
     * The tab does not exist until the register has been attached.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
