// Stand-in for Create's ContraptionMatrices, written from the mod's own calls; not the real code.
package com.simibubi.create.content.contraptions.render;

public class ContraptionMatrices {
}
