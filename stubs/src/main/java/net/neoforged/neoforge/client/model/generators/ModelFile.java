// Stand-in for NeoForge's ModelFile, written from the mod's own calls; not the real code.
package net.neoforged.neoforge.client.model.generators;

import net.minecraft.resources.ResourceLocation;

public abstract class ModelFile {
    protected final ResourceLocation location;

    protected ModelFile(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    public static class UncheckedModelFile extends ModelFile {
        public UncheckedModelFile(ResourceLocation location) {
            super(location);
        }
    }
}
