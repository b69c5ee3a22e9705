// Stand-in for Minecraft's EntityDataSerializers, written from the mod's own calls; not the real code.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() {
    };
}
