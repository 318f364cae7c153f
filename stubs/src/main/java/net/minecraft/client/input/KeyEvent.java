// Stand-in for Minecraft's KeyEvent: a key press/release with GLFW key code, scancode and modifier bits.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public KeyEvent(int key) {
        this(key, 0, 0);
    }

    public boolean hasShiftDown() {
        return (modifiers & 1) != 0;
    }

    public boolean hasControlDown() {
        return (modifiers & 2) != 0;
    }

    public boolean isEscape() {
        return key == 256;
    }
}
