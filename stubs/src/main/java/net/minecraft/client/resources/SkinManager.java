// Stand-in for Minecraft's SkinManager, written from the mod's own calls; not the real code.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.ResourceLocation;

// No skins are downloaded: every profile wears the default skin.
public class SkinManager {
    private static final PlayerSkin DEFAULT = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"));

    public PlayerSkin getInsecureSkin(GameProfile profile) {
        return DEFAULT;
    }
}
