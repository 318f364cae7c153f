// Stand-in for DataFixerUpper's UnboundedMapCodec: a map whose keys encode to strings.
package com.mojang.serialization;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public record UnboundedMapCodec<K, V>(Codec<K> keyCodec, Codec<V> elementCodec) implements Codec<Map<K, V>> {
    @Override
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
        Map<String, T> out = new LinkedHashMap<>();
        for (Map.Entry<K, V> e : input.entrySet()) {
            DataResult<String> key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
            if (key.isError()) return key.map(k -> null);
            DataResult<T> value = elementCodec.encodeStart(ops, e.getValue());
            if (value.isError()) return value;
            out.put(key.getOrThrow(), value.getOrThrow());
        }
        return DataResult.success(ops.createMap(out));
    }

    @Override
    public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
        return ops.getMap(input).flatMap(map -> {
            Map<K, V> out = new LinkedHashMap<>();
            // Parsing stops at the first entry whose key or value fails and returns only that
            // error. DataFixerUpper's map codec goes on through the remaining entries and keeps
            // the good ones as a partial result.
            for (Map.Entry<String, T> e : map.entrySet()) {
                DataResult<K> key = keyCodec.parse(ops, ops.createString(e.getKey()));
                if (key.isError()) return key.map(k -> null);
                DataResult<V> value = elementCodec.parse(ops, e.getValue());
                if (value.isError()) return value.map(v -> null);
                out.put(key.getOrThrow(), value.getOrThrow());
            }
            return DataResult.success(Collections.unmodifiableMap(out));
        });
    }
}
