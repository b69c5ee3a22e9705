// Stand-in for JEI's IRecipeRegistration, written from the mod's own calls; not the real code.
package mezz.jei.api.registration;

public interface IRecipeRegistration {
}
