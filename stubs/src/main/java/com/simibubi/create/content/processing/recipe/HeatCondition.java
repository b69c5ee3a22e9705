// Stand-in for Create's HeatCondition, written from the mod's own calls; not the real code.
package com.simibubi.create.content.processing.recipe;

public enum HeatCondition {
    ;
}
