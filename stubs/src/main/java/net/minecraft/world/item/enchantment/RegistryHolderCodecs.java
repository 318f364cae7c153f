// Stand-in helper (vanilla keeps these in its registry codecs): JSON codecs for holders and holder sets by id / #tag.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class RegistryHolderCodecs {
    private RegistryHolderCodecs() {}

    /** Registries carried by the ops, else the built-in registry of that key. */
    static <T> DataResult<HolderGetter<T>> getter(DynamicOps<?> ops, ResourceKey<? extends Registry<T>> key) {
        // When the ops carry no registries, this falls back to the built-in registry for that key.
        // Vanilla's registry holder codecs instead return an error when the ops are not
        // RegistryOps.
        HolderLookup.Provider provider = ops.registries();
        if (provider != null) return DataResult.success(provider.lookupOrThrow(key));
        Registry<T> builtIn = BuiltInRegistries.byKey(key);
        return builtIn != null ? DataResult.success(builtIn) : DataResult.error(() -> "No registries to look up " + key.location());
    }

    public static <T> Codec<Holder<T>> holder(ResourceKey<? extends Registry<T>> registry) {
        return new Codec<>() {
            @Override
            public <O> DataResult<O> encodeStart(DynamicOps<O> ops, Holder<T> input) {
                return input.unwrapKey().map(k -> DataResult.success(ops.createString(k.location().toString())))
                        .orElseGet(() -> DataResult.error(() -> "Unregistered holder " + input));
            }

            @Override
            public <O> DataResult<Holder<T>> parse(DynamicOps<O> ops, O input) {
                return ops.getStringValue(input).flatMap(id -> resolve(ops, registry, ResourceLocation.parse(id)));
            }
        };
    }

    static <T> DataResult<Holder<T>> resolve(DynamicOps<?> ops, ResourceKey<? extends Registry<T>> registry, ResourceLocation id) {
        ResourceKey<T> key = ResourceKey.create(registry, id);
        return getter(ops, registry).flatMap(g -> g.get(key).<DataResult<Holder<T>>>map(DataResult::success)
                .orElseGet(() -> DataResult.error(() -> "Unknown " + registry.location() + " entry: " + id)));
    }

    public static <T> Codec<HolderSet<T>> holderSet(ResourceKey<? extends Registry<T>> registry) {
        return new Codec<>() {
            @Override
            public <O> DataResult<O> encodeStart(DynamicOps<O> ops, HolderSet<T> input) {
                if (input instanceof HolderSet.Named<T> named) {
                    return DataResult.success(ops.createString("#" + named.key().location()));
                }
                List<O> ids = new ArrayList<>();
                for (Holder<T> h : input) {
                    DataResult<O> id = holder(registry).encodeStart(ops, h);
                    if (id.isError()) return id;
                    ids.add(id.getOrThrow());
                }
                return DataResult.success(ops.createList(ids.stream()));
            }

            @Override
            public <O> DataResult<HolderSet<T>> parse(DynamicOps<O> ops, O input) {
                DataResult<String> str = ops.getStringValue(input);
                if (str.isSuccess() && str.getOrThrow().startsWith("#")) {
                    TagKey<T> tag = TagKey.create(registry, ResourceLocation.parse(str.getOrThrow().substring(1)));
                    // A registry hands out the tag's set even before its tags are bound (enchantments load before tags).
                    return getter(ops, registry).<HolderSet<T>>map(g -> g instanceof MappedRegistry<T> m ? m.getOrCreateTag(tag) : g.getOrThrow(tag));
                }
                Stream<O> entries = str.isSuccess() ? Stream.of(input) : ops.getStream(input).result().orElse(null);
                if (entries == null) return DataResult.error(() -> "Not a holder set: " + input);
                List<Holder<T>> holders = new ArrayList<>();
                for (O entry : (Iterable<O>) entries::iterator) {
                    DataResult<Holder<T>> h = holder(registry).parse(ops, entry);
                    if (h.isError()) return h.map(x -> null);
                    holders.add(h.getOrThrow());
                }
                return DataResult.success(HolderSet.direct(holders));
            }
        };
    }
}
