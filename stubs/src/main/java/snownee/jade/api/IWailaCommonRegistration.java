// Stand-in for Jade's IWailaCommonRegistration, written from the mod's own calls; not the real code.
package snownee.jade.api;

public interface IWailaCommonRegistration {
}
