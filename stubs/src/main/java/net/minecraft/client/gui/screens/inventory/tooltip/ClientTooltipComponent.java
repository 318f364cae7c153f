// Stand-in for Minecraft's ClientTooltipComponent: one tooltip line (kept as its text).
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.util.FormattedCharSequence;

public interface ClientTooltipComponent {
    FormattedCharSequence text();

    static ClientTooltipComponent create(FormattedCharSequence text) {
        return () -> text;
    }
}
