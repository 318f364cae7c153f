// Stand-in for Minecraft's TagValueInput: only what this mod calls.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import org.jetbrains.annotations.Nullable;

/** Reads a CompoundTag written by TagValueOutput; values or list entries that fail to decode are skipped. */
public class TagValueInput implements ValueInput {
    private final CompoundTag tag;
    @Nullable
    private final HolderLookup.Provider registries;
    private final DynamicOps<JsonElement> ops;

    private TagValueInput(@Nullable HolderLookup.Provider registries, CompoundTag tag) {
        this.tag = tag;
        this.registries = registries;
        this.ops = registries == null ? JsonOps.INSTANCE : JsonOps.INSTANCE.withRegistries(registries);
    }

    public static ValueInput create(@Nullable HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(registries, tag);
    }

    static <T> TypedInputList<T> typedList(List<T> values) {
        return new TypedInputList<>() {
            @Override
            public Iterator<T> iterator() {
                return values.iterator();
            }
        };
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.getBooleanOr(key, fallback);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return tag.getIntOr(key, fallback);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return tag.getLongOr(key, fallback);
    }

    @Override
    public Optional<String> getString(String key) {
        return tag.getString(key);
    }

    /**
     * Codec values are parsed from JSON text kept in a string tag, where Minecraft decodes them
     * from NBT.
     */
    private Optional<JsonElement> json(String key) {
        try {
            return tag.getString(key).map(JsonParser::parseString);
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        return json(key).flatMap(j -> codec.parse(ops, j).result());
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return tag.getCompound(key).map(c -> new TagValueInput(registries, c));
    }

    @Override
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        return json(key).filter(JsonElement::isJsonArray).map(j -> {
            List<T> values = new ArrayList<>();
            // Entries that fail to decode are dropped silently, where Minecraft's TagValueInput
            // reports them to a ProblemReporter.
            for (JsonElement e : j.getAsJsonArray()) codec.parse(ops, e).result().ifPresent(values::add);
            return typedList(values);
        });
    }
}
