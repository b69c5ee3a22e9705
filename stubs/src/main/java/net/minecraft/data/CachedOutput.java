// Stand-in for Minecraft's CachedOutput, written from the mod's own calls; not the real code.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

// Where a data run writes its files; NO_CACHE writes each one as it comes.
public interface CachedOutput {
    CachedOutput NO_CACHE = (path, data) -> {
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    };

    void writeIfNeeded(Path path, byte[] data) throws IOException;
}
