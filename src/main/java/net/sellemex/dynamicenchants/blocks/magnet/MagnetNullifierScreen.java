/*
 * Client screen that edits the magnet nullifier's radius with a single slider from 5 to 32. Moving
 * the slider writes the new value into the menu's local data and sends it to the server in a
 * packet. Each frame, `render` compares the slider with the menu's synced radius. While the player
 * isn't hovering over or focusing the slider, `render` snaps the slider back to the synced value.
 * The window is a flat grey rectangle with the title drawn on it.
 */
package net.sellemex.dynamicenchants.blocks.magnet;

import net.sellemex.dynamicenchants.network.MagnetRadiusPacket;
import net.sellemex.dynamicenchants.network.Messages;
import net.sellemex.dynamicenchants.util.ConfigSlider;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class MagnetNullifierScreen extends AbstractContainerScreen<MagnetNullifierMenu> {

    private ConfigSlider radiusSlider;
    
    // Parámetros del rango
    private final int minRange = 5;
    /**
     * The slider works in the 0–1 range, and these bounds map that range onto radii. `render`
     * repeats the mapping, so changing a bound here changes both directions.
     */
    private final int maxRange = 32;

    public MagnetNullifierScreen(MagnetNullifierMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        
        this.imageWidth = 176;
        this.imageHeight = 80;
    }

    @Override
    protected void init() {
        super.init();

        // Top-left corner of the 176×80 window, centred on the screen.
        int x = (this.width - this.imageWidth) / 2;
        int y = (this.height - this.imageHeight) / 2;

        this.radiusSlider = new ConfigSlider(
            x + 20, 
            y + 30, 
            136, 
            20, 
            Component.literal("Radius"),
            this.menu.getRadius(),
            minRange,
            maxRange,
            newRadius -> {
                // Skips the packet when the rounded value hasn't changed, so small drags within
                // one step don't flood the server.
                if (newRadius.intValue() != this.menu.getRadius()) {
                    this.menu.setRadius(newRadius);
                    Messages.sendToServer(new MagnetRadiusPacket(newRadius));
                }
            }
        );

        addRenderableWidget(this.radiusSlider);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int serverRadius = this.menu.getRadius();
        // Example: a slider value of 0.5 gives 0.5 × 27 + 5 = 18.5, which truncates to 18.
        int sliderRadius = (int)(this.radiusSlider.getValue() * (maxRange - minRange) + minRange);

        // PROTECCIÓN: Si no estamos tocando el slider, forzamos sincronización con el servidor
        if (serverRadius != sliderRadius && !this.radiusSlider.isHoveredOrFocused()) {
            this.radiusSlider.setValue((double)(serverRadius - minRange) / (maxRange - minRange));
            this.radiusSlider.updateMessage(); // Actualiza el texto "Radius: X"
        }

        // Renderizado de fondo
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Obtenemos la posición donde empieza la ventana
        int x = (this.width - this.imageWidth) / 2;
        int y = (this.height - this.imageHeight) / 2;

        // USAMOS this.imageWidth y this.imageHeight para que no se salga
        // Gris claro opaco
        guiGraphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xFFC6C6C6);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Draws only the title, with no player-inventory label and no shadow.
        guiGraphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 4210752, false);
    }
}
