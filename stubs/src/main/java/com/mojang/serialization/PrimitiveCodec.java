// Stand-in for DataFixerUpper's PrimitiveCodec: a codec for one primitive value.
package com.mojang.serialization;

import java.util.function.Function;

public interface PrimitiveCodec<A> extends Codec<A> {
    <T> DataResult<A> read(DynamicOps<T> ops, T input);

    <T> T write(DynamicOps<T> ops, A value);

    @Override
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return DataResult.success(write(ops, input));
    }

    @Override
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return read(ops, input);
    }

    static <N extends Number> PrimitiveCodec<N> numeric(Function<Number, N> convert) {
        return new PrimitiveCodec<>() {
            @Override
            public <T> DataResult<N> read(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(convert);
            }

            @Override
            public <T> T write(DynamicOps<T> ops, N value) {
                // Every number type goes through createNumeric here, while DataFixerUpper's
                // numeric codecs call the matching method, such as createInt.
                return ops.createNumeric(value);
            }
        };
    }
}
