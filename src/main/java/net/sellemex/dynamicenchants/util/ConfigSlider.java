/*
 * A slider widget that maps its position from 0 to 1 onto an integer between minValue and
 * maxValue. It shows the current value as "label: value" and passes that integer to a callback
 * whenever the value is applied. When the slider is focused, the A and D keys step the position by
 * a tenth.
 */
package net.sellemex.dynamicenchants.util;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class ConfigSlider extends AbstractSliderButton {
    private final Component label;
    private final int minValue;
    private final int maxValue;
    private final Consumer<Integer> onValueChange;

    public ConfigSlider(int x, int y, int width, int height, Component label, int initialValue, int minValue, int maxValue,
                       Consumer<Integer> onValueChange) {
        // Converts the starting integer to a position; for example, 5 in a range of 0 to 10 gives
        // 0.5.
        super(x, y, width, height, label, (double)(initialValue - minValue) / (maxValue - minValue));
        this.label = label;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.onValueChange = onValueChange;
        this.updateMessage();
    }

    /**
     * Updates only the display: the callback is not called, and the value is not clamped.
     */
    public void setValue(double newValue) {
        this.value = newValue;
        this.updateMessage();
    }

    public void updateMessage() {
        // The cast truncates, so a position of 0.55 in a range of 0 to 10 gives (int)5.5 = 5.
        int currentValue = (int)(value * (maxValue - minValue)) + minValue;
        this.setMessage(Component.literal(label.getString() + ": " + currentValue));
    }

    @Override
    protected void applyValue() {
        int currentValue = (int)(value * (maxValue - minValue)) + minValue;
        onValueChange.accept(currentValue);
    }
    
    public double getValue() {
        return value;
    }

    // Allow keyboard control when focused
    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        boolean handled = false;
        if (keyEvent.key() == GLFW.GLFW_KEY_A) {
            // Clamped to the range 0 to 1, then both the label and the callback are updated. Any
            // other key falls through to the default handling.
            value = Math.max(0.0, value - 0.1);
            handled = true;
        } else if (keyEvent.key() == GLFW.GLFW_KEY_D) {
            value = Math.min(1.0, value + 0.1);
            handled = true;
        }

        if (handled) {
            this.updateMessage();
            this.applyValue();
            return true;
        }
        return super.keyPressed(keyEvent);
    }
}
