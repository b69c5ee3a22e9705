// Stand-in for Create's ProcessingOutput, written from the mod's own calls; not the real code.
package com.simibubi.create.content.processing.recipe;

public class ProcessingOutput {
}
