// Stand-in for Create's SchematicRequirementRegistries, written from the mod's own calls; not the real code.
package com.simibubi.create.api.schematic.requirement;

public class SchematicRequirementRegistries {
}
