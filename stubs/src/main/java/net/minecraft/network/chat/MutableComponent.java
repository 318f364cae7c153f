// Stand-in for Minecraft's MutableComponent: the one Component implementation.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(text, key, args);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text != null ? text : format(Language.getInstance().getOrDefault(key)));
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }

    // Fills %s and %n$s with the arguments (components by their text); %% is a percent sign.
    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            int end = i + 1;
            while (c == '%' && end < pattern.length() && Character.isDigit(pattern.charAt(end))) end++;
            boolean indexed = end > i + 1 && end + 1 < pattern.length() && pattern.charAt(end) == '$' && pattern.charAt(end + 1) == 's';
            if (c == '%' && i + 1 < pattern.length() && pattern.charAt(i + 1) == '%') {
                out.append('%');
                i++;
            } else if (c == '%' && i + 1 < pattern.length() && pattern.charAt(i + 1) == 's' && next < args.length) {
                out.append(argText(args[next++]));
                i++;
            } else if (indexed && inRange(Integer.parseInt(pattern.substring(i + 1, end)) - 1)) {
                out.append(argText(args[Integer.parseInt(pattern.substring(i + 1, end)) - 1]));
                i = end + 1;
            } else {
                // A % that matches no case here, such as %s after the arguments run out or an
                // unsupported %d, is copied as written in this stub, while Minecraft rejects the
                // whole pattern and shows it unformatted.
                out.append(c);
            }
        }
        return out.toString();
    }

    private boolean inRange(int index) {
        return index >= 0 && index < args.length;
    }

    private static String argText(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && Objects.equals(text, other.text) && Objects.equals(key, other.key)
                && Arrays.equals(args, other.args) && style.equals(other.style) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
