// Stand-in for Create's Create, written from the mod's own calls; not the real code.
package com.simibubi.create;

public class Create {
}
