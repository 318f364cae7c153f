/*
 * Contract for one tab page of the lectern screen: setup and cleanup, per-tick updates, drawing,
 * and mouse, scroll and key input, where true means the page handled the event. The three extra
 * render hooks do nothing by default.
 */
package net.sellemex.dynamicenchants.blocks.lectern.pages;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.KeyEvent;

public interface ITabPage {
    void init();
    void tick();

    void render(GuiGraphics g, int mouseX, int mouseY, float partialTick, int leftPos, int topPos, int imageWidth, int imageHeight);
    default void renderLabels(GuiGraphics g, int mouseX, int mouseY) {}
    default void renderTooltips(GuiGraphics g, int mouseX, int mouseY) {}
    default void renderForeground(GuiGraphics g, int mouseX, int mouseY, int leftPos, int topPos) {}

    boolean mouseClicked(double x, double y, int button);

    boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY);

    boolean keyPressed(KeyEvent event);

    void cleanup();
}
