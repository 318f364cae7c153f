// Stand-in for Minecraft's ValueOutput: only what this mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/** Where saved data is written: named values, nested children, codec-encoded values and lists. */
public interface ValueOutput {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String value);

    <T> void store(String key, Codec<T> codec, T value);

    ValueOutput child(String key);

    <T> TypedOutputList<T> list(String key, Codec<T> codec);

    interface TypedOutputList<T> {
        void add(T value);
    }
}
