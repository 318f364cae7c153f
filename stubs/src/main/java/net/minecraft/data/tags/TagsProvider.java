// Stand-in for Minecraft's TagsProvider: writes data/<ns>/tags/<registry>/<path>.json as {"values": [...]}.
package net.minecraft.data.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public abstract class TagsProvider<T> implements DataProvider {
    protected final PackOutput.PathProvider pathProvider;
    protected final ResourceKey<? extends Registry<T>> registryKey;
    protected final String modId;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    private final Map<ResourceLocation, List<Entry>> builders = new TreeMap<>();

    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey,
            CompletableFuture<HolderLookup.Provider> lookupProvider, String modId) {
        this.pathProvider = output.createRegistryTagsPathProvider(registryKey);
        this.registryKey = registryKey;
        this.lookupProvider = lookupProvider;
        this.modId = modId;
    }

    protected abstract void addTags(HolderLookup.Provider provider);

    /** Appender for a tag; calling it again for the same tag keeps adding to the same list. */
    protected <E> TagAppender<E, T> appender(TagKey<T> tag, Function<E, ResourceLocation> idOf) {
        return new TagAppender<>(builders.computeIfAbsent(tag.location(), id -> new ArrayList<>()), idOf);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return lookupProvider.thenCompose(provider -> {
            builders.clear();
            addTags(provider);
            HolderLookup.RegistryLookup<T> lookup = provider.lookupOrThrow(registryKey);
            List<CompletableFuture<?>> writes = new ArrayList<>();
            builders.forEach((tag, entries) -> {
                // Only element entries are checked against the registry here, so a required nested
                // tag that nothing defines passes, unlike Minecraft, which also lists missing
                // required tag references in this error.
                List<ResourceLocation> missing = entries.stream()
                        .filter(e -> e.required() && !e.tag() && lookup.get(ResourceKey.create(registryKey, e.id())).isEmpty())
                        .map(Entry::id).toList();
                if (!missing.isEmpty()) {
                    throw new IllegalArgumentException("Couldn't define tag " + tag + " as it is missing following references: " + missing);
                }
                JsonArray values = new JsonArray();
                entries.forEach(e -> values.add(e.toJson()));
                JsonObject json = new JsonObject();
                json.add("values", values);
                writes.add(DataProvider.saveStable(output, json, pathProvider.json(tag)));
            });
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() {
        return "Tags for " + registryKey.location() + " mod id " + modId;
    }

    /** One tag value: an element id or (tag) a "#"-prefixed tag id; optional ones are {id, required: false}. */
    public record Entry(ResourceLocation id, boolean tag, boolean required) {
        JsonElement toJson() {
            JsonPrimitive value = new JsonPrimitive((tag ? "#" : "") + id);
            if (required) {
                return value;
            }
            JsonObject json = new JsonObject();
            json.add("id", value);
            json.addProperty("required", false);
            return json;
        }
    }
}
