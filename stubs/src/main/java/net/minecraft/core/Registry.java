// Stand-in for Minecraft's Registry: id/key/value lookups plus tags; MappedRegistry is the implementation.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    @Override
    ResourceKey<? extends Registry<T>> key();

    Holder.Reference<T> register(ResourceKey<T> key, T value);

    @Nullable
    ResourceLocation getKey(T value);

    @Nullable
    T getValue(@Nullable ResourceLocation id);

    default Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(getValue(id));
    }

    Optional<Holder.Reference<T>> get(ResourceLocation id);

    Set<ResourceLocation> keySet();

    // The registered Reference for a registered value, otherwise a Direct holder.
    Holder<T> wrapAsHolder(T value);

    IdMap<Holder<T>> asHolderIdMap();

    // Bound tags only.
    Stream<HolderSet.Named<T>> getTags();

    // The named set for a tag, created unbound (empty) if the tag isn't loaded yet; bindTag fills it later.
    HolderSet.Named<T> getOrCreateTag(TagKey<T> tag);

    void bindTag(TagKey<T> tag, List<Holder<T>> contents);

    // Unbinds every tag (contents empty, get(tag) empty, holders lose their tags).
    void resetTags();

    @Override
    default Stream<HolderSet.Named<T>> listTags() {
        return getTags();
    }

    // Encodes a value as its id; unknown ids fail to decode.
    default Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.flatXmap(
                id -> getOptional(id).map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key() + ": " + id)),
                value -> Optional.ofNullable(getKey(value)).map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown registry element in " + key() + ": " + value)));
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.register(ResourceKey.create(registry.key(), id), value);
        return value;
    }
}
