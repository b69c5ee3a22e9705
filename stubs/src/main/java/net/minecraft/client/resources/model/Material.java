// Stand-in for Minecraft's Material, written from the mod's own calls; not the real code.
package net.minecraft.client.resources.model;

public class Material {
}
