// Stand-in for Jade's IWailaClientRegistration, written from the mod's own calls; not the real code.
package snownee.jade.api;

public interface IWailaClientRegistration {
}
