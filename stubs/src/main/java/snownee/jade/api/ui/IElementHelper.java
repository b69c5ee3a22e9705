// Stand-in for Jade's IElementHelper, written from the mod's own calls; not the real code.
package snownee.jade.api.ui;

public interface IElementHelper {
}
