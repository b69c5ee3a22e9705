// Stand-in for Blaze3D's DefaultVertexFormat, written from the mod's own calls; not the real code.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat NEW_ENTITY = new VertexFormat();
    public static final VertexFormat POSITION_COLOR = new VertexFormat();
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat();
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat();
    public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = new VertexFormat();
}
