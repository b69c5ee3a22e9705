// Stand-in for Create's Train, written from the mod's own calls; not the real code.
package com.simibubi.create.content.trains.entity;

public class Train {
}
