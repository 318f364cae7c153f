// Stand-in for Minecraft's ClientTooltipPositioner: where a tooltip goes (positions are not computed: nothing is drawn).
package net.minecraft.client.gui.screens.inventory.tooltip;

public interface ClientTooltipPositioner {
}
