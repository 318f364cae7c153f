// Stand-in for Minecraft's DefaultTooltipPositioner: the usual "next to the mouse" tooltip placement.
package net.minecraft.client.gui.screens.inventory.tooltip;

public class DefaultTooltipPositioner implements ClientTooltipPositioner {
    public static final ClientTooltipPositioner INSTANCE = new DefaultTooltipPositioner();
}
