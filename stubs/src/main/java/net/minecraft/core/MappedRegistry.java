// Stand-in for Minecraft's MappedRegistry: an insertion-ordered registry that really stores entries and tags.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Unlike Minecraft's MappedRegistry, this one has no frozen state, so register keeps working at
 * any time instead of throwing once the registry is frozen.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> intrusiveHolders = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    // An unbound Reference for a value not registered yet; register(key, value) binds and uses it.
    public Holder.Reference<T> createIntrusiveHolder(T value) {
        // Minecraft only creates intrusive holders in registries built to allow them, and throws
        // otherwise or after freezing; this stub hands them out in every registry.
        Holder.Reference<T> existing = byValue.get(value);
        return existing != null ? existing : intrusiveHolders.computeIfAbsent(value, v -> new Holder.Reference<>(null, v));
    }

    // Duplicate keys or values and keys of another registry throw IllegalStateException.
    @Override
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (!entryKey.registry().equals(key.location())) throw new IllegalStateException(entryKey + " does not belong to " + key);
        if (byLocation.containsKey(entryKey.location())) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        Holder.Reference<T> ref = intrusiveHolders.remove(value);
        if (ref == null) ref = new Holder.Reference<>(entryKey, value);
        ref.bindKey(entryKey);
        ref.bindValue(value);
        byId.add(ref);
        byLocation.put(entryKey.location(), ref);
        byValue.put(value, ref);
        return ref;
    }

    // The Reference of this registry for any holder (by key, else by value), or null.
    @Nullable
    private Holder.Reference<T> resolve(Holder<T> holder) {
        if (holder instanceof Holder.Reference<T> r && byValue.get(r.isBound() ? r.value() : null) == r) return r;
        Optional<ResourceKey<T>> k = holder.unwrapKey();
        if (k.isPresent()) return byLocation.get(k.get().location());
        return holder.isBound() ? byValue.get(holder.value()) : null;
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return entryKey.registry().equals(key.location()) ? get(entryKey.location()) : Optional.empty();
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        HolderSet.Named<T> named = tags.get(tag);
        return named != null && named.isBound() ? Optional.of(named) : Optional.empty();
    }

    // Never throws: an unloaded tag is handed out unbound (empty) and filled when tags are bound, so codecs and
    // bootstraps can name tags that load later (get(tag) still answers empty until then).
    @Override
    public HolderSet.Named<T> getOrThrow(TagKey<T> tag) {
        return getOrCreateTag(tag);
    }

    @Nullable
    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    @Nullable
    @Override
    public T getValue(@Nullable ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        return ref == null ? null : ref.value();
    }

    @Override
    public Iterator<T> iterator() {
        return List.copyOf(byId).stream().map(Holder.Reference::value).iterator();
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return List.copyOf(byId).stream();
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(byLocation.keySet()));
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byId) out.add(new AbstractMap.SimpleImmutableEntry<>(ref.key(), ref.value()));
        return out;
    }

    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    public boolean containsKey(ResourceKey<T> entryKey) {
        return get(entryKey).isPresent();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public IdMap<Holder<T>> asHolderIdMap() {
        return new IdMap<>() {
            @Override
            public int getId(Holder<T> holder) {
                Holder.Reference<T> ref = resolve(holder);
                return ref == null ? -1 : byId.indexOf(ref);
            }

            @Nullable
            @Override
            public Holder<T> byId(int id) {
                return id >= 0 && id < byId.size() ? byId.get(id) : null;
            }
        };
    }

    @Override
    public Stream<HolderSet.Named<T>> getTags() {
        return List.copyOf(tags.values()).stream().filter(HolderSet.Named::isBound);
    }

    @Override
    public HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, HolderSet.Named::new);
    }

    // Entries are stored as this registry's References; holders this registry doesn't know are kept as given.
    @Override
    public void bindTag(TagKey<T> tag, List<Holder<T>> contents) {
        List<Holder<T>> resolved = new ArrayList<>();
        for (Holder<T> h : contents) {
            Holder.Reference<T> ref = resolve(h);
            resolved.add(ref != null ? ref : h);
        }
        getOrCreateTag(tag).bind(resolved);
        refreshHolderTags();
    }

    @Override
    public void resetTags() {
        tags.values().forEach(named -> named.bind(null));
        refreshHolderTags();
    }

    private void refreshHolderTags() {
        Map<Holder.Reference<T>, Set<TagKey<T>>> byHolder = new HashMap<>();
        for (HolderSet.Named<T> named : tags.values()) {
            for (Holder<T> h : named) {
                if (h instanceof Holder.Reference<T> r) byHolder.computeIfAbsent(r, x -> new HashSet<>()).add(named.key());
            }
        }
        for (Holder.Reference<T> ref : byId) ref.bindTags(Set.copyOf(byHolder.getOrDefault(ref, Set.of())));
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + " (" + byId.size() + ")]";
    }
}
