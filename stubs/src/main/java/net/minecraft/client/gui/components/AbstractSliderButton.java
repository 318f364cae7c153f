// Stand-in for Minecraft's AbstractSliderButton: a 0..1 value set by clicking along it or with the arrow keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        moveTo((event.x() - (getX() + 4)) / (double) (width - 8));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Arrow keys move the value at once here; the game's slider needs Enter or Space to toggle
        // canChangeValue before they do.
        if (event.key() == 263 || event.key() == 262) {
            double step = 1.0 / (width - 8);
            moveTo(value + (event.key() == 263 ? -step : step));
            return true;
        }
        return false;
    }

    private void moveTo(double newValue) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, newValue));
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }
}
