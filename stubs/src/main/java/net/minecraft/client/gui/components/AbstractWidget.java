// Stand-in for Minecraft's AbstractWidget: a rectangle with message, tooltip, active/visible/focus and click handling.
package net.minecraft.client.gui.components;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    public boolean active = true;
    public boolean visible = true;
    protected boolean isHovered;
    private boolean focused;
    @Nullable
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        isHovered = within(mouseX, mouseY);
        renderWidget(graphics, mouseX, mouseY, partialTick);
        // The tooltip is drawn at once while hovered. Minecraft's widget instead hands it to the
        // screen for a later pass, after any set delay.
        if (isHovered && tooltip != null && Minecraft.getInstance() != null) {
            Minecraft mc = Minecraft.getInstance();
            graphics.renderTooltip(mc.font, java.util.List.of(
                    net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent.create(tooltip.message().getVisualOrderText())),
                    mouseX, mouseY, net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner.INSTANCE, null,
                    net.minecraft.world.item.ItemStack.EMPTY);
        }
    }

    /** Draws the widget's message centred on it. */
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Minecraft declares renderWidget abstract; this body is the stub's own.
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            graphics.drawString(mc.font, message, x + (width - mc.font.width(message)) / 2, y + (height - 8) / 2,
                    active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
        }
    }

    protected boolean within(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return active && visible && within(mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || !visible || event.button() != 0 || !within(event.x(), event.y())) {
            return false;
        }
        // No click sound plays here, unlike Minecraft, which plays the press sound before onClick.
        onClick(event, doubleClick);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setTooltip(@Nullable Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public boolean isHoveredOrFocused() {
        return isHovered || focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
