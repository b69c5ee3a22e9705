// Stand-in for Jade's IWailaPlugin, written from the mod's own calls; not the real code.
package snownee.jade.api;

public interface IWailaPlugin {
    // Server and client side: data providers.
    default void register(IWailaCommonRegistration registration) {
    }

    // Client side: tooltip components.
    default void registerClient(IWailaClientRegistration registration) {
    }
}
