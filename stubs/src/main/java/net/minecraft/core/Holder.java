// Stand-in for Minecraft's Holder: a registry entry (Reference) or a plain value (Direct).
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    default boolean isBound() {
        return true;
    }

    // The tags bound to this entry; holders that are not registry references have none.
    default Stream<TagKey<T>> tags() {
        return Stream.empty();
    }

    default boolean is(TagKey<T> tag) {
        return tags().anyMatch(tag::equals);
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }
    }

    // A registry entry. Equality is identity: a registry makes exactly one Reference per entry.
    // Key and value may be bound after creation (late binding); tags are set by the owning registry.
    class Reference<T> implements Holder<T> {
        private ResourceKey<T> key;
        private T value;
        private Set<TagKey<T>> tags = Set.of();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Trying to access unbound key of " + this);
            return key;
        }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value " + key);
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.ofNullable(key);
        }

        @Override
        public boolean isBound() {
            return key != null && value != null;
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        public void bindKey(ResourceKey<T> key) {
            if (this.key != null && key != this.key) throw new IllegalStateException("Can't change holder key: " + this.key + " -> " + key);
            this.key = key;
        }

        public void bindValue(T value) {
            this.value = value;
        }

        void bindTags(Set<TagKey<T>> tags) {
            this.tags = tags;
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
