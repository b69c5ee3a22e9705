// Stand-in for Minecraft's SynchedEntityData, written from the mod's own calls; not the real code.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
