// Stand-in for NeoForge's PayloadRegistrar, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
