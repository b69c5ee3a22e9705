// Stand-in for Create's TransformableBlock, written from the mod's own calls; not the real code.
package com.simibubi.create.api.contraption.transformable;

public interface TransformableBlock {
}
