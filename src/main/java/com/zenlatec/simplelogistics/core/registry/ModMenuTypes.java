/*
 * Declares the mod's container menu types in a deferred register for menus under the
 * simplelogistics namespace. Each type is made with NeoForge's IMenuTypeExtension.create. With
 * that factory, the client builds its copy of a menu from the window id, the player inventory and
 * the extra buffer the server writes when it opens the screen. Each menu class must therefore
 * provide that three-argument constructor. register attaches the register to the mod bus, after
 * which each holder's get() returns its type.
 */
package com.zenlatec.simplelogistics.core.registry;

import com.zenlatec.simplelogistics.content.autocrafter.AutocrafterMenu;
import com.zenlatec.simplelogistics.content.mining.drill.DrillMenu;
import com.zenlatec.simplelogistics.content.mining.excavator.ExcavatorMenu;
import com.zenlatec.simplelogistics.content.pipes.filter.PipeFilterMenu;
import com.zenlatec.simplelogistics.content.radar.RadarMenu;
import com.zenlatec.simplelogistics.content.radar.RadarMonitorMenu;
import com.zenlatec.simplelogistics.content.taginspector.TagInspectorMenu;
import com.zenlatec.simplelogistics.content.turret.TurretMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenuTypes {
    /**
     * Menu ids take the form simplelogistics:<name>.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "simplelogistics");
    /**
     * The constructor reference is the client-side factory that reads the opening buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<AutocrafterMenu>> AUTOCRAFTER_MENU = MENUS.register("autocrafter_menu", () -> IMenuTypeExtension.create(AutocrafterMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<TurretMenu>> TURRET_MENU = MENUS.register("turret_menu", () -> IMenuTypeExtension.create(TurretMenu::new));
    /**
     * The pipe filter menu needs its own type, so its screen can be bound to it separately.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<PipeFilterMenu>> PIPE_FILTER_MENU = MENUS.register("pipe_filter_menu", () -> IMenuTypeExtension.create(PipeFilterMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<TagInspectorMenu>> TAG_INSPECTOR_MENU = MENUS.register("tag_inspector_menu", () -> IMenuTypeExtension.create(TagInspectorMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<DrillMenu>> DRILL_MENU = MENUS.register("drill_menu", () -> IMenuTypeExtension.create(DrillMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<ExcavatorMenu>> EXCAVATOR_MENU = MENUS.register("excavator_menu", () -> IMenuTypeExtension.create(ExcavatorMenu::new));
    /**
     * The Sable mixin checks the player's open menu against RadarMenu and RadarMonitorMenu to
     * decide on extended loading.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RadarMenu>> RADAR_MENU = MENUS.register("radar_menu", () -> IMenuTypeExtension.create(RadarMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<RadarMonitorMenu>> RADAR_MONITOR_MENU = MENUS.register("radar_monitor_menu", () -> IMenuTypeExtension.create(RadarMonitorMenu::new));

    /**
     * Menu types are usable only after this attaches the register to the mod event bus.
     */
    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
