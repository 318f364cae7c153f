// Stand-in for Minecraft's Style: colour (RGB) and the basic text formats.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, boolean bold, boolean italic, boolean underlined, boolean strikethrough, boolean obfuscated) {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    public Integer getColor() {
        return color;
    }

    public Style withColor(int rgb) {
        return new Style(rgb, bold, italic, underlined, strikethrough, obfuscated);
    }

    /**
     * A non-colour format leaves the style unchanged here, unlike Minecraft, where passing one to
     * withColor clears the colour.
     */
    public Style withColor(ChatFormatting format) {
        return format.isColor() ? withColor(format.getColor()) : this;
    }

    public Style withBold(boolean value) {
        return new Style(color, value, italic, underlined, strikethrough, obfuscated);
    }

    public Style withItalic(boolean value) {
        return new Style(color, bold, value, underlined, strikethrough, obfuscated);
    }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case RESET -> EMPTY;
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            default -> withColor(format);
        };
    }
}
