// Stand-in for NeoForge's FMLEnvironment, written from the mod's own calls; not the real code.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    // The host sets this before loading the mod.
    public static Dist dist = Dist.DEDICATED_SERVER;
}
