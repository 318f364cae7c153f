// Stand-in for Minecraft's HolderSet: a list of holders, either direct or a named tag bound by its registry.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    boolean contains(Holder<T> holder);

    // The tag key for a named set, empty for a direct list.
    Optional<TagKey<T>> unwrapKey();

    @Override
    default Iterator<Holder<T>> iterator() {
        return stream().iterator();
    }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(List.copyOf(holders));
    }

    // Holders match when identical or when both carry the same key.
    private static <T> boolean same(Holder<T> a, Holder<T> b) {
        return a == b || a.unwrapKey().isPresent() && a.unwrapKey().equals(b.unwrapKey());
    }

    final class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) {
            this.contents = contents;
        }

        @Override
        public Stream<Holder<T>> stream() {
            return contents.stream();
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return contents.stream().anyMatch(h -> same(h, holder));
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return "DirectSet" + contents;
        }
    }

    // A tag's contents. Made by a registry (possibly before its tags are loaded: unbound = empty),
    // filled by Registry.bindTag, so everyone holding it sees the current contents after a reload.
    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private List<Holder<T>> contents;

        Named(TagKey<T> key) {
            this.key = key;
        }

        public TagKey<T> key() {
            return key;
        }

        public boolean isBound() {
            return contents != null;
        }

        void bind(List<Holder<T>> contents) {
            this.contents = contents == null ? null : List.copyOf(contents);
        }

        private List<Holder<T>> list() {
            return contents == null ? List.of() : contents;
        }

        @Override
        public Stream<Holder<T>> stream() {
            return list().stream();
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return holder.is(key) || list().stream().anyMatch(h -> same(h, holder));
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "NamedSet(" + key + ")" + list();
        }
    }
}
