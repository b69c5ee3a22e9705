// Stand-in for Create's SafeNbtWriterRegistry, written from the mod's own calls; not the real code.
package com.simibubi.create.api.schematic.nbt;

public class SafeNbtWriterRegistry {
}
