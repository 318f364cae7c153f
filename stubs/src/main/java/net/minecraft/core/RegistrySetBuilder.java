// Stand-in for Minecraft's RegistrySetBuilder: runs registry bootstraps into fresh MappedRegistries.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistrySetBuilder {
    private final List<Entry<?>> entries = new ArrayList<>();

    @FunctionalInterface
    public interface RegistryBootstrap<T> {
        void run(BootstrapContext<T> context);
    }

    private record Entry<T>(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
        MappedRegistry<T> build(HolderLookup.Provider lookups) {
            MappedRegistry<T> registry = new MappedRegistry<>(key);
            runBootstrap(registry, bootstrap, lookups);
            return registry;
        }
    }

    public <T> RegistrySetBuilder add(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
        entries.add(new Entry<>(key, bootstrap));
        return this;
    }

    public Set<ResourceKey<? extends Registry<?>>> getEntryKeys() {
        Set<ResourceKey<? extends Registry<?>>> keys = new LinkedHashSet<>();
        entries.forEach(e -> keys.add(e.key()));
        return keys;
    }

    // Builds every added registry in order (later bootstraps see earlier ones). The result answers the built
    // registries first, then `base`, then BuiltInRegistries.
    public HolderLookup.Provider build(HolderLookup.Provider base) {
        Map<ResourceLocation, Registry<?>> built = new LinkedHashMap<>();
        HolderLookup.Provider result = new HolderLookup.Provider() {
            @Override
            public Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() {
                Set<ResourceKey<? extends Registry<?>>> keys = new LinkedHashSet<>();
                built.values().forEach(r -> keys.add(r.key()));
                base.listRegistryKeys().forEach(keys::add);
                BuiltInRegistries.all().forEach(r -> keys.add(r.key()));
                return keys.stream();
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> Optional<? extends HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                Registry<?> r = built.get(key.location());
                if (r != null) return Optional.of((Registry<T>) r);
                Optional<? extends HolderLookup.RegistryLookup<T>> fromBase = base.lookup(key);
                if (fromBase.isPresent()) return fromBase;
                return Optional.ofNullable((Registry<T>) BuiltInRegistries.byLocation(key.location()));
            }
        };
        for (Entry<?> e : entries) built.put(e.key().location(), e.build(result));
        return result;
    }

    // Runs one bootstrap into `target`. The context's lookup(key) gives `target` itself for its own key, else the
    // registry from `lookups` (MappedRegistry.getOrThrow(TagKey) hands out named sets before their tags are bound).
    public static <T> void runBootstrap(MappedRegistry<T> target, RegistryBootstrap<T> bootstrap, HolderLookup.Provider lookups) {
        bootstrap.run(new BootstrapContext<>() {
            @Override
            public Holder.Reference<T> register(ResourceKey<T> key, T value) {
                return target.register(key, value);
            }

            @Override
            @SuppressWarnings("unchecked")
            public <S> HolderGetter<S> lookup(ResourceKey<? extends Registry<? extends S>> key) {
                // In Minecraft's RegistrySetBuilder a bootstrap can get holders for entries
                // registered later, even in its own registry, and unbound ones fail only when
                // build ends. Here the getter is the live registry, so getOrThrow on an entry not
                // yet registered throws at once, and the order of add calls matters.
                if (key.location().equals(target.key().location())) return (HolderGetter<S>) target;
                return lookups.lookupOrThrow(key);
            }
        });
    }
}
