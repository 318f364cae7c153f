// Stand-in for Minecraft's CompoundTag: named typed values (numbers, strings, nested tags), saved as JSON by CODEC.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class CompoundTag implements Tag {
    /**
     * Each key holds a plain boxed number, a String or a nested CompoundTag, unlike Minecraft,
     * where every value is a typed Tag such as ByteTag or IntTag.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    // Numbers come back as Integer/Long/Double after a round trip; getters convert.
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag input) {
            Map<String, T> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : input.values.entrySet()) {
                Object v = e.getValue();
                if (v instanceof CompoundTag c) map.put(e.getKey(), encodeStart(ops, c).getOrThrow());
                else if (v instanceof Number n) map.put(e.getKey(), ops.createNumeric(n));
                else map.put(e.getKey(), ops.createString(String.valueOf(v)));
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                CompoundTag tag = new CompoundTag();
                for (Map.Entry<String, T> e : map.entrySet()) {
                    Optional<Object> v = parse(ops, e.getValue()).result().<Object>map(c -> c)
                            .or(() -> ops.getNumberValue(e.getValue()).result().map(n -> narrow(new BigDecimal(n.toString()))))
                            .or(() -> ops.getStringValue(e.getValue()).result().map(s -> s));
                    if (v.isEmpty()) return DataResult.error(() -> "Not a tag value: " + e.getValue());
                    tag.values.put(e.getKey(), v.get());
                }
                return DataResult.success(tag);
            });
        }
    };

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public void remove(String key) {
        values.remove(key);
    }

    public Tag put(String key, Tag tag) {
        Object old = values.put(key, tag);
        // Replacing a number or string gives null here, unlike Minecraft, which returns whatever
        // Tag was replaced.
        return old instanceof Tag t ? t : null;
    }

    public void putByte(String key, byte value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    private Optional<Number> number(String key) {
        return values.get(key) instanceof Number n ? Optional.of(n) : Optional.empty();
    }

    public Optional<Byte> getByte(String key) {
        return number(key).map(Number::byteValue);
    }

    public Optional<Boolean> getBoolean(String key) {
        return getByte(key).map(b -> b != 0);
    }

    public Optional<Integer> getInt(String key) {
        return number(key).map(Number::intValue);
    }

    public Optional<Long> getLong(String key) {
        return number(key).map(Number::longValue);
    }

    public Optional<Float> getFloat(String key) {
        return number(key).map(Number::floatValue);
    }

    public Optional<Double> getDouble(String key) {
        return number(key).map(Number::doubleValue);
    }

    public Optional<String> getString(String key) {
        return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return values.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return getBoolean(key).orElse(fallback);
    }

    public int getIntOr(String key, int fallback) {
        return getInt(key).orElse(fallback);
    }

    public long getLongOr(String key, long fallback) {
        return getLong(key).orElse(fallback);
    }

    public float getFloatOr(String key, float fallback) {
        return getFloat(key).orElse(fallback);
    }

    public double getDoubleOr(String key, double fallback) {
        return getDouble(key).orElse(fallback);
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public CompoundTag merge(CompoundTag other) {
        other.values.forEach((k, v) -> {
            if (v instanceof CompoundTag c && values.get(k) instanceof CompoundTag mine) mine.merge(c);
            else values.put(k, v instanceof Tag t ? t.copy() : v);
        });
        return this;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof Tag t ? t.copy() : v));
        return copy;
    }

    private static Number narrow(BigDecimal d) {
        if (d.scale() > 0 && d.stripTrailingZeros().scale() > 0) return d.doubleValue();
        long l = d.longValue();
        return l == (int) l ? (Number) (int) l : (Number) l;
    }

    @Override
    public boolean equals(Object o) {
        // A byte 1, an int 1 and a long 1 all compare equal here, unlike Minecraft, where tags of
        // different numeric types are never equal.
        return o instanceof CompoundTag other && normalized().equals(other.normalized());
    }

    @Override
    public int hashCode() {
        return normalized().hashCode();
    }

    // Compares numbers by value whatever their box type (a byte flag equals its reloaded int).
    private Map<String, Object> normalized() {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((k, v) -> out.put(k, v instanceof CompoundTag c ? c.normalized()
                : v instanceof Float || v instanceof Double ? (Object) ((Number) v).doubleValue()
                : v instanceof Number n ? (Object) n.longValue() : v));
        return out;
    }

    @Override
    public String toString() {
        // Prints JSON such as {"a":1}, unlike Minecraft, which prints SNBT with type suffixes such
        // as 1b.
        return CODEC.encodeStart(JsonOps.INSTANCE, this).getOrThrow().toString();
    }
}
