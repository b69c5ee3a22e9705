// Stand-in for Create's MovementBehaviour, written from the mod's own calls; not the real code.
package com.simibubi.create.api.behaviour.movement;

public interface MovementBehaviour {
}
