// Stand-in for NeoForge's DatapackBuiltinEntriesProvider: builds registries from a RegistrySetBuilder and writes the mod's entries as JSON.
package net.neoforged.neoforge.common.data;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;

public class DatapackBuiltinEntriesProvider implements DataProvider {
    /** Element codecs of the data-driven registries this stand-in can write. */
    private static final Map<ResourceKey<? extends Registry<?>>, Codec<?>> ELEMENT_CODECS =
            Map.of(Registries.ENCHANTMENT, Enchantment.DIRECT_CODEC);

    private final PackOutput output;
    private final RegistrySetBuilder builder;
    private final Set<String> modIds;
    private final CompletableFuture<HolderLookup.Provider> registryProvider;

    public DatapackBuiltinEntriesProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
            RegistrySetBuilder builder, Set<String> modIds) {
        this.output = output;
        this.builder = builder;
        this.modIds = modIds;
        this.registryProvider = registries.thenApply(base -> merged(builder.build(base), base));
    }

    /** The built lookup, where a built registry that also exists in the base answers its new entries and then the base's. */
    private HolderLookup.Provider merged(HolderLookup.Provider built, HolderLookup.Provider base) {
        Set<ResourceKey<? extends Registry<?>>> builtKeys = builder.getEntryKeys();
        return new HolderLookup.Provider() {
            @Override
            public Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() {
                return built.listRegistryKeys();
            }

            @Override
            public <T> Optional<? extends HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                Optional<? extends HolderLookup.RegistryLookup<T>> own = built.lookup(key);
                Optional<? extends HolderLookup.RegistryLookup<T>> old = base.lookup(key);
                if (own.isEmpty() || old.isEmpty() || !builtKeys.contains(key)) {
                    return own;
                }
                return Optional.of(concat(own.get(), old.get()));
            }
        };
    }

    private static <T> HolderLookup.RegistryLookup<T> concat(HolderLookup.RegistryLookup<T> first, HolderLookup.RegistryLookup<T> second) {
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() {
                return first.key();
            }

            @Override
            public Stream<Holder.Reference<T>> listElements() {
                return Stream.concat(first.listElements(), second.listElements().filter(h -> first.get(h.key()).isEmpty()));
            }

            @Override
            public Stream<HolderSet.Named<T>> listTags() {
                return Stream.concat(first.listTags(), second.listTags());
            }

            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                return first.get(key).or(() -> second.get(key));
            }

            @Override
            public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
                return first.get(tag).or(() -> second.get(tag));
            }
        };
    }

    /** The given lookup plus the registries built here, for the providers that need the new entries. */
    public CompletableFuture<HolderLookup.Provider> getRegistryProvider() {
        return registryProvider;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        return registryProvider.thenCompose(provider -> {
            List<CompletableFuture<?>> writes = new ArrayList<>();
            for (ResourceKey<? extends Registry<?>> key : builder.getEntryKeys()) {
                writes.addAll(writeRegistry(cache, provider, key));
            }
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @SuppressWarnings("unchecked")
    private <T> List<CompletableFuture<?>> writeRegistry(CachedOutput cache, HolderLookup.Provider provider, ResourceKey<? extends Registry<?>> key) {
        ResourceKey<? extends Registry<T>> registryKey = (ResourceKey<? extends Registry<T>>) key;
        // Only enchantments have an element codec in this stub, so any other registry in the
        // builder throws here, whereas NeoForge's provider writes every data-driven registry with
        // the codecs of the vanilla registry data loader.
        Codec<T> codec = (Codec<T>) ELEMENT_CODECS.get(key);
        if (codec == null) {
            throw new IllegalStateException("No element codec for registry " + key.location());
        }
        PackOutput.PathProvider paths = output.createRegistryElementsPathProvider(key);
        List<CompletableFuture<?>> writes = new ArrayList<>();
        provider.lookupOrThrow(registryKey).listElements()
                .filter(holder -> modIds.contains(holder.key().location().getNamespace()))
                .sorted(Comparator.comparing(holder -> holder.key().location()))
                .forEach(holder -> writes.add(write(cache, provider, codec, holder, paths)));
        return writes;
    }

    private <T> CompletableFuture<?> write(CachedOutput cache, HolderLookup.Provider provider, Codec<T> codec,
            Holder.Reference<T> holder, PackOutput.PathProvider paths) {
        ResourceLocation id = holder.key().location();
        JsonElement json = codec.encodeStart(JsonOps.INSTANCE.withRegistries(provider), holder.value())
                .getOrThrow(message -> new IllegalStateException("Couldn't encode " + id + ": " + message));
        return DataProvider.saveStable(cache, json, paths.json(id));
    }

    @Override
    public String getName() {
        return "Registries";
    }
}
