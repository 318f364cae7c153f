// Stand-in for DataFixerUpper's Codec: encodes A to and parses A from any DynamicOps (JsonOps here).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    PrimitiveCodec<Integer> INT = PrimitiveCodec.numeric(Number::intValue);
    PrimitiveCodec<Float> FLOAT = PrimitiveCodec.numeric(Number::floatValue);
    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }
    };

    static <K, V> UnboundedMapCodec<K, V> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new UnboundedMapCodec<>(keyCodec, elementCodec);
    }

    static <A> Codec<List<A>> list(Codec<A> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = elementCodec.encodeStart(ops, a);
                    if (r.isError()) return r.map(t -> null);
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                // Parsing stops at the first element that fails and returns only that error.
                // DataFixerUpper's list codec instead goes on through every element and keeps the
                // ones that decoded as a partial result.
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T t : (Iterable<T>) stream::iterator) {
                        DataResult<A> r = elementCodec.parse(ops, t);
                        if (r.isError()) return r.map(a -> null);
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(Collections.unmodifiableList(out));
                });
            }
        };
    }

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return new Codec<>() {
            private Codec<A> codec;

            private Codec<A> get() {
                if (codec == null) codec = supplier.get();
                return codec;
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return get().encodeStart(ops, input);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return get().parse(ops, input);
            }
        };
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return from.apply(input).flatMap(a -> self.encodeStart(ops, a));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(to);
            }
        };
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                return self.parse(ops, value).mapError(e -> name + ": " + e);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return self.encodeStart(ops, input).map(t -> {
                    prefix.put(name, t);
                    return prefix;
                });
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.success(Optional.empty());
                return self.parse(ops, value).map(Optional::of).mapError(e -> name + ": " + e);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> prefix) {
                if (input.isEmpty()) return DataResult.success(prefix);
                return self.encodeStart(ops, input.get()).map(t -> {
                    prefix.put(name, t);
                    return prefix;
                });
            }
        };
    }

    // A missing field reads as the default; a value equal to the default is not written.
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    // Writes {"type": <type>, ...the type's MapCodec fields inline}; reads the type first, then its fields.
    @SuppressWarnings("unchecked")
    default <V> Codec<V> dispatch(Function<? super V, ? extends A> type, Function<? super A, ? extends MapCodec<? extends V>> codec) {
        String typeKey = "type";
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, V input) {
                A key = type.apply(input);
                MapCodec<V> valueCodec = (MapCodec<V>) codec.apply(key);
                if (valueCodec == null) return DataResult.error(() -> "No codec for type " + key);
                return self.encodeStart(ops, key).flatMap(k -> {
                    Map<String, T> map = new LinkedHashMap<>();
                    map.put(typeKey, k);
                    return valueCodec.encode(input, ops, map).map(ops::createMap);
                });
            }

            @Override
            public <T> DataResult<V> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    T k = map.get(typeKey);
                    if (k == null) return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
                    return self.parse(ops, k).flatMap(key -> {
                        MapCodec<? extends V> valueCodec = codec.apply(key);
                        if (valueCodec == null) return DataResult.error(() -> "No codec for type " + key);
                        return valueCodec.decode(ops, map).map(v -> (V) v);
                    });
                });
            }
        };
    }
}
