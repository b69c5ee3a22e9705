// Stand-in for Blaze3D's MeshData (what BufferBuilder builds), written from the mod's own calls; not the real code.
package com.mojang.blaze3d.vertex;

public class MeshData {
}
