// Stand-in for Minecraft's DataGenerator, written from the mod's own calls; not the real code.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataGenerator {
    private final PackOutput packOutput;
    private final Map<String, DataProvider> providers = new LinkedHashMap<>();

    public DataGenerator(Path outputFolder) {
        this.packOutput = new PackOutput(outputFolder);
    }

    public PackOutput getPackOutput() {
        return packOutput;
    }

    // Kept only when run is true; two providers may not share a name.
    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run && providers.putIfAbsent(provider.getName(), provider) != null) {
            throw new IllegalStateException("Duplicate provider: " + provider.getName());
        }
        return provider;
    }

    // Runs the providers one after another, in the order they were added.
    public void run() {
        for (DataProvider provider : providers.values()) provider.run(CachedOutput.NO_CACHE).join();
    }
}
