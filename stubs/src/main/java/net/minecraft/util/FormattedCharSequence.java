// Stand-in for Minecraft's FormattedCharSequence: a line of styled text ready to draw (kept as its text).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    String getString();

    default Style getStyle() {
        return Style.EMPTY;
    }

    static FormattedCharSequence forward(String text, Style style) {
        return new FormattedCharSequence() {
            @Override
            public String getString() {
                return text;
            }

            @Override
            public Style getStyle() {
                return style;
            }
        };
    }
}
