// Stand-in for Create's HeatCondition, written from the mod's own calls; not the real code.
package com.simibubi.create.content.processing.recipe;

// HEATED is there so a recipe can need heat, which the mod's unheated-only filter skips.
public enum HeatCondition {
    NONE, HEATED
}
