// Stand-in for Jade's IToggleableProvider, written from the mod's own calls; not the real code.
package snownee.jade.api;

public interface IToggleableProvider extends snownee.jade.api.IJadeProvider {
}
