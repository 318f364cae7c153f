// Stand-in for Minecraft's Component: literal or translatable text with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    MutableComponent plainCopy();

    // The English text: literal text, or the translation of the key with its arguments; then the siblings.
    @Override
    String getString();

    default MutableComponent copy() {
        MutableComponent copy = plainCopy().setStyle(getStyle());
        getSiblings().forEach(s -> copy.append(s.copy()));
        return copy;
    }

    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.forward(getString(), getStyle());
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
