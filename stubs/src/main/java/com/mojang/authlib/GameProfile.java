// Stand-in for authlib's GameProfile, written from the mod's own calls; not the real code.
package com.mojang.authlib;

public class GameProfile {
}
