// Stand-in for Create's MovementContext, written from the mod's own calls; not the real code.
package com.simibubi.create.content.contraptions.behaviour;

public class MovementContext {
}
