// Stand-in for Blaze3D's VertexFormat, written from the mod's own calls; not the real code.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        LINES, QUADS, TRIANGLE_FAN
    }
}
