// Part of the stand-in host (stands in for the mod loader's class transformation): a Java agent that applies the
// mixin configs named by the mods' META-INF/neoforge.mods.toml, using the served mixin runtime, so that the
// classes the mixins change (and the interfaces they add) exist at run time.
package net.neoforged.fml.loading.host;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    /** The physical side ("client" or "server") and the optional mods present, from -Dhost.dist and -Dhost.mods. */
    public static final String DIST = System.getProperty("host.dist", "client");
    public static final Set<String> MODS = Set.of(System.getProperty("host.mods", "").split(","));
    /** Each mod's display name, by its id, from the same files. */
    public static final Map<String, String> DISPLAY_NAMES = new HashMap<>();

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinService.side = DIST.toUpperCase();
        MixinBootstrap.init();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            Config toml = new TomlParser().parse(url);
            for (Config mod : toml.<List<Config>>getOrElse("mods", List.of())) {
                DISPLAY_NAMES.put(mod.get("modId"), mod.getOrElse("displayName", mod.<String>get("modId")));
            }
            List<Config> entries = toml.getOrElse("mixins", List.of());
            for (Config entry : entries) {
                if (MODS.containsAll(entry.<List<String>>getOrElse("requiredMods", List.of()))) {
                    Mixins.addConfiguration(entry.get("config"));
                }
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = (IMixinTransformer) MixinService.factory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || loader == null || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/")
                        || name.startsWith("net/neoforged/fml/loading/host/")) {
                    return null;
                }
                String dotted = name.replace('/', '.');
                byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                return out == bytes ? null : out;
            }
        });
    }
}
