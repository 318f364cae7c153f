// Stand-in for Minecraft's TagValueOutput: only what this mod calls.
package net.minecraft.world.level.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import org.jetbrains.annotations.Nullable;

/**
 * A ValueOutput writing into a CompoundTag. Codec-encoded values and lists are encoded to JSON (with the
 * registries, if given) and kept as their JSON text under the key.
 */
public class TagValueOutput implements ValueOutput {
    private final CompoundTag tag;
    private final DynamicOps<JsonElement> ops;

    private TagValueOutput(CompoundTag tag, DynamicOps<JsonElement> ops) {
        this.tag = tag;
        this.ops = ops;
    }

    public static TagValueOutput createWithContext(@Nullable HolderLookup.Provider registries) {
        return new TagValueOutput(new CompoundTag(), registries == null ? JsonOps.INSTANCE : JsonOps.INSTANCE.withRegistries(registries));
    }

    public CompoundTag buildResult() {
        return tag;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        tag.putBoolean(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        tag.putLong(key, value);
    }

    @Override
    public void putString(String key, String value) {
        tag.putString(key, value);
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        // Writes JSON text into a string tag, where Minecraft encodes to NBT, and an encoding
        // error throws here rather than going to a ProblemReporter.
        tag.putString(key, codec.encodeStart(ops, value).getOrThrow().toString());
    }

    @Override
    public ValueOutput child(String key) {
        CompoundTag child = tag.getCompound(key).orElseGet(() -> {
            CompoundTag c = new CompoundTag();
            tag.put(key, c);
            return c;
        });
        return new TagValueOutput(child, ops);
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        JsonArray array = new JsonArray();
        tag.putString(key, "[]");
        return new TypedOutputList<>() {
            @Override
            public void add(T value) {
                array.add(codec.encodeStart(ops, value).getOrThrow());
                tag.putString(key, array.toString());
            }
        };
    }
}
