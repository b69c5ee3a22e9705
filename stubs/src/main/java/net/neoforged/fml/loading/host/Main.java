// Part of the stand-in host: the start command's entry point. Loads the mod as the loader would and prints what it
// registered.
package net.neoforged.fml.loading.host;

import java.nio.file.Path;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        ModLoader.load(Path.of(System.getProperty("host.run", "run")));
        String modId = ModLoader.container.getModId();
        print("blocks", BuiltInRegistries.BLOCK, modId);
        print("items", BuiltInRegistries.ITEM, modId);
        print("block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE, modId);
        print("menus", BuiltInRegistries.MENU, modId);
        for (String direction : new String[] {"serverbound", "clientbound"}) {
            var names = ModLoader.PAYLOADS.stream().filter(p -> p.toServer() == direction.equals("serverbound"))
                    .map(p -> p.type().id().getPath()).toList();
            System.out.println(names.size() + " " + direction + " payloads: " + String.join(", ", names));
        }
    }

    private static void print(String what, Registry<?> registry, String modId) {
        var ids = registry.keySet().stream().filter(id -> id.getNamespace().equals(modId)).map(ResourceLocation::getPath).toList();
        System.out.println(ids.size() + " " + what + ": " + String.join(", ", ids));
    }
}
