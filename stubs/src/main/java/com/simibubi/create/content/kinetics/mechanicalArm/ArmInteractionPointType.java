// Stand-in for Create's ArmInteractionPointType, written from the mod's own calls; not the real code.
package com.simibubi.create.content.kinetics.mechanicalArm;

public abstract class ArmInteractionPointType {
}
