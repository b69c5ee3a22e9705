// Stand-in for Create's ItemRequirement, written from the mod's own calls; not the real code.
package com.simibubi.create.content.schematics.requirement;

public class ItemRequirement {
}
