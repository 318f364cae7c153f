// Stand-in for Minecraft's EditBox: a one-line text field with cursor, max length, responder and typing/backspace editing.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private int textColor = 0xFFE0E0E0;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        // No value filter is applied here, unlike Minecraft, whose setValue leaves the value
        // unchanged when its filter rejects the text.
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void insertText(String text) {
        String inserted = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
        if (inserted.isEmpty()) {
            return;
        }
        value = value.substring(0, cursor) + inserted + value.substring(cursor);
        cursor += inserted.length();
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            changed();
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setCanLoseFocus(boolean canLoseFocus) {
        this.canLoseFocus = canLoseFocus;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public void setFocused(boolean focused) {
        if (canLoseFocus || focused) {
            super.setFocused(focused);
        }
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setFocused(true);
        // The cursor position treats every character as Font.CHAR_WIDTH wide and ignores
        // scrolling, unlike Minecraft, which measures the visible text with the font.
        cursor = Math.max(0, Math.min(value.length(), (int) ((event.x() - getX() - (bordered ? 4 : 0)) / Font.CHAR_WIDTH)));
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        if (event.isAllowedChatCharacter()) {
            insertText(event.codepointAsString());
        }
        // Returns true even for a disallowed character, unlike Minecraft, which returns false for
        // it.
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        switch (event.key()) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case 261 -> { // delete
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int inset = bordered ? 4 : 0;
        graphics.drawString(font, font.plainSubstrByWidth(value, width - 2 * inset), getX() + inset, getY() + (bordered ? (height - 8) / 2 : 0),
                textColor, true);
    }
}
