// Stand-in for Minecraft's SyncedDataHolder, written from the mod's own calls; not the real code.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> key);
}
