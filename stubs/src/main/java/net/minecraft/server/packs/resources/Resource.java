// Stand-in for Minecraft's Resource, written from the mod's own calls; not the real code.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// A file of a loaded pack, here one found on the class path.
public class Resource {
    private final URL url;

    public Resource(URL url) {
        this.url = url;
    }

    public InputStream open() throws IOException {
        return url.openStream();
    }
}
