// Stand-in for JEI's IRecipeCategoryRegistration, written from the mod's own calls; not the real code.
package mezz.jei.api.registration;

public interface IRecipeCategoryRegistration {
}
