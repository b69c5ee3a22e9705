// Stand-in for Jade's IWailaPlugin, written from the mod's own calls; not the real code.
package snownee.jade.api;

public interface IWailaPlugin {
}
