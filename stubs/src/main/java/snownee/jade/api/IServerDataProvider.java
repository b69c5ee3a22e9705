// Stand-in for Jade's IServerDataProvider, written from the mod's own calls; not the real code.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

// Runs on the server; what it writes reaches the client as the accessor's server data.
public interface IServerDataProvider<T extends Accessor<?>> extends IJadeProvider {
    void appendServerData(CompoundTag data, T accessor);
}
