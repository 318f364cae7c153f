// Stand-in for Minecraft's TagAppender: adds elements, optional elements and nested tags to one tag.
package net.minecraft.data.tags;

import java.util.List;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class TagAppender<E, T> {
    private final List<TagsProvider.Entry> entries;
    private final Function<E, ResourceLocation> idOf;

    public TagAppender(List<TagsProvider.Entry> entries, Function<E, ResourceLocation> idOf) {
        this.entries = entries;
        this.idOf = idOf;
    }

    public TagAppender<E, T> add(E element) {
        entries.add(new TagsProvider.Entry(idOf.apply(element), false, true));
        return this;
    }

    public TagAppender<E, T> addOptional(E element) {
        entries.add(new TagsProvider.Entry(idOf.apply(element), false, false));
        return this;
    }

    public TagAppender<E, T> addTag(TagKey<T> tag) {
        entries.add(new TagsProvider.Entry(tag.location(), true, true));
        return this;
    }
}
