// Stand-in for Minecraft's ExtraCodecs: only what this mod calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;

public final class ExtraCodecs {
    private ExtraCodecs() {
    }

    // Optional.empty() is written as an empty map and an empty map reads back as Optional.empty().
    public static <A> Codec<Optional<A>> optionalEmptyMap(Codec<A> codec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Optional<A> input) {
                return input.isPresent() ? codec.encodeStart(ops, input.get()) : DataResult.success(ops.emptyMap());
            }

            @Override
            public <T> DataResult<Optional<A>> parse(DynamicOps<T> ops, T input) {
                DataResult<java.util.Map<String, T>> map = ops.getMap(input);
                if (map.isSuccess() && map.getOrThrow().isEmpty()) return DataResult.success(Optional.empty());
                return codec.parse(ops, input).map(Optional::of);
            }
        };
    }
}
