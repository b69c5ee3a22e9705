// Stand-in for Create's StructureTransform, written from the mod's own calls; not the real code.
package com.simibubi.create.content.contraptions;

public class StructureTransform {
}
