// Stand-in for Minecraft's PlayerSkin, written from the mod's own calls; not the real code.
package net.minecraft.client.resources;

public record PlayerSkin() {
}
