// Stand-in for Create's CreateBuiltInRegistries, written from the mod's own calls; not the real code.
package com.simibubi.create.api.registry;

public class CreateBuiltInRegistries {
}
