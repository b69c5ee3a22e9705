// Stand-in for Create's ContraptionMatrices, written from the mod's own calls; not the real code.
package com.simibubi.create.content.contraptions.render;

import com.mojang.blaze3d.vertex.PoseStack;

public class ContraptionMatrices {
    private final PoseStack modelViewProjection = new PoseStack();

    public PoseStack getModelViewProjection() {
        return modelViewProjection;
    }
}
