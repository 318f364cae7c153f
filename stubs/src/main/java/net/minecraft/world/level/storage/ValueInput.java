// Stand-in for Minecraft's ValueInput: only what this mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;

/** Reads back what a ValueOutput wrote. */
public interface ValueInput {
    boolean getBooleanOr(String key, boolean fallback);

    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);

    String getStringOr(String key, String fallback);

    Optional<Integer> getInt(String key);

    Optional<Long> getLong(String key);

    Optional<String> getString(String key);

    <T> Optional<T> read(String key, Codec<T> codec);

    Optional<ValueInput> child(String key);

    ValueInput childOrEmpty(String key);

    <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec);

    default <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        return list(key, codec).orElseGet(() -> TagValueInput.typedList(java.util.List.of()));
    }

    HolderLookup.Provider lookup();

    interface TypedInputList<T> extends Iterable<T> {
        boolean isEmpty();

        Stream<T> stream();
    }
}
