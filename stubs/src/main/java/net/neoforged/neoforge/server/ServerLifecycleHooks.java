// Stand-in for NeoForge's ServerLifecycleHooks, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.server;

public class ServerLifecycleHooks {
}
