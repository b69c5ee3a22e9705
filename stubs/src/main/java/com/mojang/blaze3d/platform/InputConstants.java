// Stand-in for Blaze3D's InputConstants, written from the mod's own calls; not the real code.
package com.mojang.blaze3d.platform;

public class InputConstants {
}
