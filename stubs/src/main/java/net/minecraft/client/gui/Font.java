// Stand-in for Minecraft's Font: a fixed-width font, 6 px per character and 9 px per line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.length() <= chars ? text : text.substring(0, chars);
    }

    /** Word-wraps text into lines no wider than maxWidth (a word longer than a line is cut). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int chars = Math.max(1, maxWidth / CHAR_WIDTH);
        // Each wrapped line is built with Style.EMPTY, so the text's own styles are dropped, while
        // Minecraft's Font keeps them on the lines it splits.
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > chars) {
                    if (line.length() > 0) {
                        lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
                        line.setLength(0);
                    }
                    lines.add(FormattedCharSequence.forward(word.substring(0, chars), Style.EMPTY));
                    word = word.substring(chars);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > chars) {
                    lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
        }
        return lines;
    }
}
