// Stand-in for JEI's IModPlugin, written from the mod's own calls; not the real code.
package mezz.jei.api;

public interface IModPlugin {
}
