// Stand-in for NeoForge's ExistingFileHelper, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.common.data;

public class ExistingFileHelper {
}
