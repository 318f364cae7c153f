// Stand-in for Minecraft's ByteBufCodecs: basic StreamCodecs over netty ByteBufs.
package net.minecraft.network.codec;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            FriendlyByteBuf.writeVarInt(buf, value.size());
            for (V v : value) codec.encode(buf, v);
        }, buf -> {
            int size = FriendlyByteBuf.readVarInt(buf);
            // The decoded count goes unchecked straight to the factory, unlike Minecraft, which
            // caps the initial capacity at 65536 entries.
            C out = factory.apply(size);
            for (int i = 0; i < size; i++) out.add(codec.decode(buf));
            return out;
        });
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
            StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return StreamCodec.of((buf, value) -> {
            FriendlyByteBuf.writeVarInt(buf, value.size());
            value.forEach((k, v) -> {
                keyCodec.encode(buf, k);
                valueCodec.encode(buf, v);
            });
        }, buf -> {
            int size = FriendlyByteBuf.readVarInt(buf);
            M out = factory.apply(size);
            for (int i = 0; i < size; i++) {
                K k = keyCodec.decode(buf);
                out.put(k, valueCodec.decode(buf));
            }
            return out;
        });
    }

    // Writes the value's id as a var-int.
    static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return StreamCodec.of((buf, value) -> FriendlyByteBuf.writeVarInt(buf, toId.applyAsInt(value)),
                buf -> byId.apply(FriendlyByteBuf.readVarInt(buf)));
    }

    // Encodes the value to JSON with its Codec (the buffer's registries available to holder and tag codecs) and writes the JSON text.
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        // Unlike Minecraft, which encodes through NbtOps and sends binary NBT, this sends the JSON
        // text as a length-prefixed UTF-8 string.
        return StreamCodec.of((buf, value) -> writeJson(buf, codec, JsonOps.INSTANCE.withRegistries(buf.registryAccess()), value),
                buf -> readJson(buf, codec, JsonOps.INSTANCE.withRegistries(buf.registryAccess())));
    }

    private static <T> void writeJson(ByteBuf buf, Codec<T> codec, DynamicOps<JsonElement> ops, T value) {
        JsonElement json = codec.encodeStart(ops, value).getOrThrow(msg -> new EncoderException("Failed to encode: " + msg + " " + value));
        FriendlyByteBuf.writeUtf(buf, json.toString());
    }

    private static <T> T readJson(ByteBuf buf, Codec<T> codec, DynamicOps<JsonElement> ops) {
        JsonElement json = JsonParser.parseString(FriendlyByteBuf.readUtf(buf));
        return codec.parse(ops, json).getOrThrow(msg -> new DecoderException("Failed to decode: " + msg + " " + json));
    }
}
