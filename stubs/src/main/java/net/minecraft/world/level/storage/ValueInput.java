// Stand-in for Minecraft's ValueInput: only what this mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;

/** Reads back what a ValueOutput wrote. */
public interface ValueInput {
    boolean getBooleanOr(String key, boolean fallback);

    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    Optional<String> getString(String key);

    <T> Optional<T> read(String key, Codec<T> codec);

    Optional<ValueInput> child(String key);

    <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec);

    interface TypedInputList<T> extends Iterable<T> {
    }
}
