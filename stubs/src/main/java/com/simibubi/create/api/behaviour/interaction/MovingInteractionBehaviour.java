// Stand-in for Create's MovingInteractionBehaviour, written from the mod's own calls; not the real code.
package com.simibubi.create.api.behaviour.interaction;

public abstract class MovingInteractionBehaviour {
}
