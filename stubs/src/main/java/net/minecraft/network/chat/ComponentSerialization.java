// Stand-in for Minecraft's ComponentSerialization: Component as {"text"|"translate","with","color","bold","italic","extra"}.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    private ComponentSerialization() {
    }

    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component input) {
            MutableComponent c = (MutableComponent) input;
            Style style = c.getStyle();
            if (c.getKey() == null && style.equals(Style.EMPTY) && c.getSiblings().isEmpty()) return DataResult.success(ops.createString(c.getString()));
            Map<String, T> map = new LinkedHashMap<>();
            if (c.getKey() == null) {
                map.put("text", ops.createString(c.plainCopy().getString()));
            } else {
                map.put("translate", ops.createString(c.getKey()));
                if (c.getArgs().length > 0) {
                    List<T> with = new ArrayList<>();
                    for (Object arg : c.getArgs()) {
                        with.add(arg instanceof Component a ? encodeStart(ops, a).getOrThrow()
                                : arg instanceof Number n ? ops.createNumeric(n) : ops.createString(String.valueOf(arg)));
                    }
                    map.put("with", ops.createList(with.stream()));
                }
            }
            if (style.color() != null) map.put("color", ops.createString(colorName(style.color())));
            // Only true flags are written, because these flags are plain booleans; Minecraft's
            // style flags can also be an explicit false, which it writes out.
            if (style.bold()) map.put("bold", ops.createBoolean(true));
            if (style.italic()) map.put("italic", ops.createBoolean(true));
            if (style.underlined()) map.put("underlined", ops.createBoolean(true));
            if (style.strikethrough()) map.put("strikethrough", ops.createBoolean(true));
            if (style.obfuscated()) map.put("obfuscated", ops.createBoolean(true));
            if (!c.getSiblings().isEmpty()) {
                List<T> extra = new ArrayList<>();
                for (Component s : c.getSiblings()) extra.add(encodeStart(ops, s).getOrThrow());
                map.put("extra", ops.createList(extra.stream()));
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            DataResult<String> plain = ops.getStringValue(input);
            if (plain.isSuccess()) return DataResult.success(Component.literal(plain.getOrThrow()));
            // A JSON array is rejected here, since only a string or a map is accepted, unlike
            // Minecraft, which reads an array as its first element with the rest appended.
            return ops.getMap(input).flatMap(map -> {
                MutableComponent c;
                if (map.containsKey("translate")) {
                    List<Object> args = new ArrayList<>();
                    if (map.containsKey("with")) {
                        for (T arg : ops.getStream(map.get("with")).getOrThrow().toList()) {
                            args.add(ops.getStringValue(arg).result().<Object>map(s -> s)
                                    .or(() -> ops.getNumberValue(arg).result().map(n -> n))
                                    .orElseGet(() -> parse(ops, arg).getOrThrow()));
                        }
                    }
                    c = Component.translatable(ops.getStringValue(map.get("translate")).getOrThrow(), args.toArray());
                } else if (map.containsKey("text")) {
                    c = Component.literal(ops.getStringValue(map.get("text")).getOrThrow());
                } else {
                    return DataResult.error(() -> "Not a component: " + input);
                }
                Style style = Style.EMPTY;
                if (map.containsKey("color")) style = style.withColor(colorValue(ops.getStringValue(map.get("color")).getOrThrow()));
                boolean[] flags = new boolean[5];
                String[] names = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};
                // An explicit false reads the same as an absent key, so it is dropped on the next
                // encode.
                for (int i = 0; i < 5; i++) flags[i] = map.containsKey(names[i]) && ops.getBooleanValue(map.get(names[i])).getOrThrow();
                c.setStyle(new Style(style.color(), flags[0], flags[1], flags[2], flags[3], flags[4]));
                if (map.containsKey("extra")) {
                    for (T s : ops.getStream(map.get("extra")).getOrThrow().toList()) c.append(parse(ops, s).getOrThrow());
                }
                return DataResult.success(c);
            });
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private static String colorName(int rgb) {
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.isColor() && f.getColor() == rgb) return f.getName();
        }
        return String.format("#%06X", rgb);
    }

    private static int colorValue(String name) {
        if (name.startsWith("#")) return Integer.parseInt(name.substring(1), 16);
        // An unknown colour name throws IllegalArgumentException here, unlike Minecraft, which
        // gives a DataResult error.
        return ChatFormatting.valueOf(name.toUpperCase(java.util.Locale.ROOT)).getColor();
    }
}
