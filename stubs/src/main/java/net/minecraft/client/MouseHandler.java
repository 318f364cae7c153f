// Stand-in for Minecraft's MouseHandler: the cursor position in window pixels (set by whoever moves the mouse).
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}
