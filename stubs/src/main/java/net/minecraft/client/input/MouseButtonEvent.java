// Stand-in for Minecraft's MouseButtonEvent: a click at gui-scaled x/y with button and modifier bits.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    public MouseButtonEvent(double x, double y, int button) {
        this(x, y, button, 0);
    }

    public boolean hasShiftDown() {
        return (modifiers & 1) != 0;
    }
}
