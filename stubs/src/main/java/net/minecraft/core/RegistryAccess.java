// Stand-in for Minecraft's RegistryAccess: registries by key; keys it doesn't hold fall back to BuiltInRegistries.
package net.minecraft.core;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface RegistryAccess extends HolderLookup.Provider {
    @Override
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.location()));
    }

    Stream<Registry<?>> registries();

    static RegistryAccess fromRegistries(Collection<? extends Registry<?>> registries) {
        Map<ResourceLocation, Registry<?>> own = new LinkedHashMap<>();
        for (Registry<?> r : registries) own.put(r.key().location(), r);
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> r = own.get(key.location());
                // Minecraft's RegistryAccess answers only the registries it was given; this stub
                // also falls back to BuiltInRegistries here and lists them in registries().
                if (r == null) r = BuiltInRegistries.byLocation(key.location());
                return Optional.ofNullable((Registry<E>) r);
            }

            @Override
            public Stream<Registry<?>> registries() {
                Set<Registry<?>> all = new LinkedHashSet<>(own.values());
                BuiltInRegistries.all().forEach(b -> {
                    if (!own.containsKey(b.key().location())) all.add(b);
                });
                return all.stream();
            }

            @Override
            public Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() {
                return registries().map(Registry::key);
            }
        };
    }
}
