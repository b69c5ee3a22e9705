// Stand-in for Jade's IBlockComponentProvider, written from the mod's own calls; not the real code.
package snownee.jade.api;

public interface IBlockComponentProvider extends snownee.jade.api.IToggleableProvider {
}
