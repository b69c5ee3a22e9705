// Stand-in for Jade's IServerDataProvider, written from the mod's own calls; not the real code.
package snownee.jade.api;

public interface IServerDataProvider<T extends snownee.jade.api.Accessor<?>> extends snownee.jade.api.IJadeProvider {
}
