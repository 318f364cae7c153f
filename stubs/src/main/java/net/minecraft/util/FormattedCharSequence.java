// Stand-in for Minecraft's FormattedCharSequence: a line of styled text ready to draw (kept as its text).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    String getString();

    static FormattedCharSequence forward(String text, Style style) {
        return () -> text;
    }
}
