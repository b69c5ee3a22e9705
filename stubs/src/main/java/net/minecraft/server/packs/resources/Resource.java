// Stand-in for Minecraft's Resource, written from the mod's own calls; not the real code.
package net.minecraft.server.packs.resources;

public class Resource {
}
