// Part of the stand-in host (stands in for the mod loader): finds the mod's @Mod and @EventBusSubscriber classes,
// constructs the mod, routes each subscriber method to the mod bus or the game bus by its event type, and fires the
// loading events in order (registries, payload handlers, capabilities, configs, common setup).
package net.neoforged.fml.loading.host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class ModLoader {
    private static final String MOD = Type.getDescriptor(net.neoforged.fml.common.Mod.class);
    private static final String SUBSCRIBER = Type.getDescriptor(net.neoforged.fml.common.EventBusSubscriber.class);

    public static IEventBus modBus;
    public static ModContainer container;
    public static final List<PayloadRegistrar.Entry<?>> PAYLOADS = new ArrayList<>();
    public static final List<ModConfig> CONFIGS = new ArrayList<>();
    private static final Map<ModConfig, CommentedFileConfig> CONFIG_FILES = new HashMap<>();

    private ModLoader() {
    }

    public static RegistryAccess registryAccess() {
        return RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }

    /** Loads the mod found on the class path, as the loader does on the given side, with the run folder for configs. */
    public static void load(Path runDir) throws Exception {
        FMLEnvironment.dist = MixinAgent.DIST.equals("client") ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        for (String other : MixinAgent.MODS) {
            if (!other.isEmpty()) ModList.get().add(new ModContainer(other, other));
        }
        List<String> mods = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        scan(mods, subscribers);
        if (mods.size() != 1) throw new IllegalStateException("Expected one @Mod class on the class path, found " + mods);

        // The vanilla blocks and items register themselves when their classes load; then the vanilla recipe serializers.
        Class.forName("net.minecraft.world.level.block.Blocks");
        Class.forName("net.minecraft.world.item.Items");
        net.minecraft.world.item.crafting.AbstractCookingRecipe.registerSerializers();
        net.minecraft.world.item.crafting.ShapedRecipe.registerSerializer();
        net.minecraft.world.item.crafting.ShapelessRecipe.registerSerializer();

        Class<?> modClass = Class.forName(mods.get(0));
        String modId = modClass.getAnnotation(net.neoforged.fml.common.Mod.class).value();
        container = new ModContainer(modId, MixinAgent.DISPLAY_NAMES.getOrDefault(modId, modId));
        ModList.get().add(container);
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        for (String name : subscribers) {
            subscribe(Class.forName(name));
        }

        CompatHost.load();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        RegisterPayloadHandlersEvent payloads = modBus.post(new RegisterPayloadHandlersEvent());
        PAYLOADS.addAll(payloads.getEntries());
        // The vanilla providers (the chest's item handler) are registered with the mod's.
        ChestBlockEntity.registerCapabilities(modBus.post(new RegisterCapabilitiesEvent()));
        for (ModConfig config : container.getConfigs()) {
            if (config.getType() == ModConfig.Type.COMMON || FMLEnvironment.dist.isClient()) {
                loadConfig(config, runDir.resolve("config"));
            }
        }
        modBus.post(new FMLCommonSetupEvent());
        if (FMLEnvironment.dist.isClient()) ClientHost.setup();
    }

    /** Reads a config from its file in the config folder, writes the defaults where values are absent, and bakes it. */
    public static void loadConfig(ModConfig config, Path configDir) throws IOException {
        Files.createDirectories(configDir);
        CommentedFileConfig file = CommentedFileConfig.builder(configDir.resolve(config.getFileName())).sync().build();
        file.load();
        config.getSpec().acceptConfig(file);
        file.save();
        if (!CONFIGS.contains(config)) CONFIGS.add(config);
        CONFIG_FILES.put(config, file);
        modBus.post(new ModConfigEvent.Loading(config));
    }

    /** The reload after a config file changed or its spec was saved, as the real host does: re-reads the file, writes
     * defaults where values are absent or invalid, and fires Reloading. */
    public static void reloadConfig(ModConfig config) {
        CommentedFileConfig file = CONFIG_FILES.get(config);
        if (file != null) {
            file.load();
            config.getSpec().acceptConfig(file);
            file.save();
        }
        modBus.post(new ModConfigEvent.Reloading(config));
    }

    /** Adds the class's listeners to the bus it names, the game bus unless it names the mod bus; each bus refuses
     * the other's events, as the real ones do. */
    private static void subscribe(Class<?> owner) {
        boolean onModBus = owner.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
        for (Method method : owner.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) continue;
            addListener(onModBus ? modBus : NeoForge.EVENT_BUS, method, subscribe, method.getParameterTypes()[0].asSubclass(Event.class));
        }
    }

    private static <T extends Event> void addListener(IEventBus bus, Method method, SubscribeEvent subscribe, Class<T> type) {
        method.setAccessible(true);
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), type, event -> {
            try {
                method.invoke(null, event);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(method + " failed", e.getCause() != null ? e.getCause() : e);
            }
        });
    }

    /** Reads the class files next to each META-INF/neoforge.mods.toml, without loading them, for the two annotations. */
    private static void scan(List<String> mods, List<String> subscribers) throws IOException {
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            URI uri = URI.create(url.toString().substring(0, url.toString().length() - "META-INF/neoforge.mods.toml".length()));
            FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null;
            Path root = jar != null ? jar.getPath("/") : Path.of(uri);
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                    try (InputStream in = Files.newInputStream(file)) {
                        new ClassReader(in).accept(new Scanner(mods, subscribers), ClassReader.SKIP_CODE);
                    }
                }
            } finally {
                if (jar != null) jar.close();
            }
        }
    }

    private static final class Scanner extends ClassVisitor {
        private final List<String> mods;
        private final List<String> subscribers;
        private String name;

        Scanner(List<String> mods, List<String> subscribers) {
            super(Opcodes.ASM9);
            this.mods = mods;
            this.subscribers = subscribers;
        }

        @Override
        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
            this.name = name.replace('/', '.');
        }

        @Override
        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
            if (descriptor.equals(MOD)) mods.add(name);
            if (!descriptor.equals(SUBSCRIBER)) return null;
            // A subscriber with no Dist listed runs on both sides; one limited to the client needs the client dist.
            List<String> dists = new ArrayList<>();
            subscribers.add(name);
            return new AnnotationVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitArray(String key) {
                    return !key.equals("value") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visitEnum(String k, String desc, String value) {
                            dists.add(value);
                        }
                    };
                }

                @Override
                public void visitEnd() {
                    if (!dists.isEmpty() && !dists.contains(FMLEnvironment.dist.name())) subscribers.remove(name);
                }
            };
        }
    }
}
