// Stand-in for Blaze3D's VertexSorting, written from the mod's own calls; not the real code.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting ORTHOGRAPHIC_Z = new VertexSorting() {
    };
}
