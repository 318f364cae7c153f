// Stand-in for Minecraft's SavedDataType: only what this mod calls.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;

/** The file id of a saved data, how to make a fresh one and the codec that saves and loads it. */
public record SavedDataType<T extends SavedData>(String id, Supplier<T> constructor, Codec<T> codec) {
}
