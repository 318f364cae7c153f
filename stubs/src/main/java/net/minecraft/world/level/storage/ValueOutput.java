// Stand-in for Minecraft's ValueOutput: only what this mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import org.jetbrains.annotations.Nullable;

/** Where saved data is written: named values, nested children, codec-encoded values and lists. */
public interface ValueOutput {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    <T> void store(String key, Codec<T> codec, T value);

    default <T> void storeNullable(String key, Codec<T> codec, @Nullable T value) {
        if (value != null) store(key, codec, value);
    }

    ValueOutput child(String key);

    <T> TypedOutputList<T> list(String key, Codec<T> codec);

    void discard(String key);

    interface TypedOutputList<T> {
        void add(T value);

        boolean isEmpty();
    }
}
