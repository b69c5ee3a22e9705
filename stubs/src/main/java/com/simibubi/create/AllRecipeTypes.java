// Stand-in for Create's AllRecipeTypes, written from the mod's own calls; not the real code.
package com.simibubi.create;

public enum AllRecipeTypes {
    ;
}
