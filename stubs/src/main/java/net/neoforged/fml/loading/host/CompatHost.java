// Part of the stand-in host (stands in for the optional mods' own loading, for those named in -Dhost.mods): Create's
// blaze burner with its block entity type, its stones (which the excavator's config names) and (as plain items)
// Create's and Farmer's Delight's machines; Jade calling the @WailaPlugin classes at setup; JEI calling the
// @JeiPlugin classes (client only) as the local player joins a world, with the recipes the client got from the server.
package net.neoforged.fml.loading.host;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import mezz.jei.api.IModPlugin;
import mezz.jei.library.PluginRegistration;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import snownee.jade.api.IWailaPlugin;
import snownee.jade.impl.WailaRegistration;

public final class CompatHost {
    /** What the plugins registered with JEI (at the last join) and with Jade. */
    public static PluginRegistration jei = new PluginRegistration();
    public static final WailaRegistration JADE = new WailaRegistration();

    private CompatHost() {
    }

    /** Called by ModLoader once the mod is constructed, before the registry events. */
    public static void load() throws Exception {
        if (ModList.get().isLoaded("create")) {
            Block burner = Registry.register(BuiltInRegistries.BLOCK, id("create", "blaze_burner"), new BlazeBurnerBlock(Block.Properties.of()));
            BlazeBurnerBlock.TYPE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id("create", "blaze_heater"),
                    BlockEntityType.Builder.of(BlazeBurnerBlock::newBurner, burner).build(null));
            for (String stone : List.of("crimsite", "asurine", "ochrum", "veridium")) {
                Block block = Registry.register(BuiltInRegistries.BLOCK, id("create", stone), new Block(Block.Properties.of()));
                Registry.register(BuiltInRegistries.ITEM, id("create", stone), new BlockItem(block, new Item.Properties()));
            }
            items("create", "mechanical_press", "mechanical_saw", "mechanical_crafter", "deployer", "crushing_wheel", "millstone",
                    "mechanical_mixer", "basin", "encased_fan");
        }
        if (ModList.get().isLoaded("farmersdelight")) items("farmersdelight", "stove", "cutting_board");
        List<String> jadePlugins = scan("Lsnownee/jade/api/WailaPlugin;"), jeiPlugins = scan("Lmezz/jei/api/JeiPlugin;");
        if (ModList.get().isLoaded("jade")) {
            ModLoader.modBus.addListener(FMLCommonSetupEvent.class, event -> {
                for (String name : jadePlugins) {
                    IWailaPlugin plugin = (IWailaPlugin) construct(name);
                    plugin.register(JADE);
                    if (FMLEnvironment.dist.isClient()) plugin.registerClient(JADE);
                }
            });
        }
        if (ModList.get().isLoaded("jei") && FMLEnvironment.dist.isClient()) {
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, PlayerEvent.PlayerLoggedInEvent.class, event -> {
                if (event.getEntity() != Network.localPlayer) return;
                jei = new PluginRegistration();
                // Only these four of the plugin's registration steps are called here, unlike JEI
                // itself, which also calls others such as registerItemSubtypes and
                // registerRecipeTransferHandlers, so whatever a plugin registers in those steps is
                // not seen.
                for (String name : jeiPlugins) {
                    IModPlugin plugin = (IModPlugin) construct(name);
                    plugin.registerCategories(CompatHost.jei);
                    plugin.registerRecipes(CompatHost.jei);
                    plugin.registerRecipeCatalysts(CompatHost.jei);
                    plugin.registerGuiHandlers(CompatHost.jei);
                }
            });
        }
    }

    /** The mod's machines that the mod names as upgrades, as plain items. */
    private static void items(String namespace, String... paths) {
        for (String path : paths) Registry.register(BuiltInRegistries.ITEM, id(namespace, path), new Item(new Item.Properties()));
    }

    private static ResourceLocation id(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    private static Object construct(String name) {
        try {
            return Class.forName(name).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** The classes next to each META-INF/neoforge.mods.toml that carry the annotation, read without loading them. */
    private static List<String> scan(String annotation) throws Exception {
        List<String> found = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            URI uri = URI.create(url.toString().substring(0, url.toString().length() - "META-INF/neoforge.mods.toml".length()));
            try (FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null;
                 Stream<Path> files = Files.walk(jar != null ? jar.getPath("/") : Path.of(uri))) {
                for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                    try (InputStream in = Files.newInputStream(file)) {
                        new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                            private String name;

                            @Override
                            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                                this.name = name.replace('/', '.');
                            }

                            @Override
                            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                                if (descriptor.equals(annotation)) found.add(name);
                                return null;
                            }
                        }, ClassReader.SKIP_CODE);
                    }
                }
            }
        }
        return found;
    }
}
