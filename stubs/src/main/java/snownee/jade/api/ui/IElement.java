// Stand-in for Jade's IElement, written from the mod's own calls; not the real code.
package snownee.jade.api.ui;

// One piece of a tooltip line.
public interface IElement {
}
