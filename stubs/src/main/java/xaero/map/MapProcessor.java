// Stand-in for Xaero's World Map's MapProcessor, written from the mod's own calls; not the real code.
package xaero.map;

public class MapProcessor {
}
