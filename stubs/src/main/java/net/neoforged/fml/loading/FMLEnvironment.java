// Stand-in for NeoForge's FMLEnvironment, written from the mod's own calls; not the real code.
package net.neoforged.fml.loading;

public class FMLEnvironment {
}
