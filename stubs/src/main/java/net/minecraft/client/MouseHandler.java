// Stand-in for Minecraft's MouseHandler, written from the mod's own calls; not the real code.
package net.minecraft.client;

// Window-pixel cursor position.
public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** The pointer moves to this window position (the host's mouse input). */
    public void moveTo(double xpos, double ypos) {
        this.xpos = xpos;
        this.ypos = ypos;
    }
}
