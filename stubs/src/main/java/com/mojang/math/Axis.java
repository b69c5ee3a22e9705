// Stand-in for Mojang math's Axis, written from the mod's own calls; not the real code.
package com.mojang.math;

public interface Axis {
}
