// Stand-in for JEI's VanillaTypes, written from the mod's own calls; not the real code.
package mezz.jei.api.constants;

public class VanillaTypes {
}
