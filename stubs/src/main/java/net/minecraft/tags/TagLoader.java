// Stand-in for Minecraft's TagLoader: reads data/<ns>/tags/<registry>/**.json and binds them to a registry.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TagLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagLoader.class);

    private record Entry(ResourceLocation id, boolean tag, boolean required) {
    }

    private TagLoader() {
    }

    // Replaces the registry's tags with the files' tags. Copies of a file in several packs are merged in pack
    // order ("replace": true drops what lower packs added). Entries: "ns:id", "#ns:tag", {"id": ..., "required": false}.
    // A tag whose required entry is missing (or which includes itself) is left out and logged.
    public static <T> void loadAndBind(ResourceManager manager, Registry<T> registry) {
        Map<ResourceLocation, List<Entry>> raw = new LinkedHashMap<>();
        FileToIdConverter files = FileToIdConverter.json(Registries.tagsDirPath(registry.key()));
        for (Map.Entry<ResourceLocation, List<Resource>> file : files.listMatchingResourceStacks(manager).entrySet()) {
            ResourceLocation tagId = files.fileToId(file.getKey());
            List<Entry> entries = new ArrayList<>();
            for (Resource resource : file.getValue()) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                    for (JsonElement e : json.getAsJsonArray("values")) entries.add(parseEntry(e));
                } catch (Exception e) {
                    LOGGER.error("Couldn't read tag {} from {}", tagId, resource.sourcePackId(), e);
                }
            }
            raw.put(tagId, entries);
        }
        Map<ResourceLocation, List<Holder<T>>> resolved = new LinkedHashMap<>();
        for (ResourceLocation tagId : raw.keySet()) resolve(tagId, raw, registry, resolved, new HashSet<>());
        registry.resetTags();
        resolved.forEach((tagId, holders) -> {
            if (holders != null) registry.bindTag(TagKey.create(registry.key(), tagId), holders);
        });
    }

    private static Entry parseEntry(JsonElement e) {
        String id;
        boolean required = true;
        if (e.isJsonObject()) {
            id = e.getAsJsonObject().get("id").getAsString();
            if (e.getAsJsonObject().has("required")) required = e.getAsJsonObject().get("required").getAsBoolean();
        } else {
            id = e.getAsString();
        }
        boolean tag = id.startsWith("#");
        return new Entry(ResourceLocation.parse(tag ? id.substring(1) : id), tag, required);
    }

    // null = the tag failed to resolve.
    private static <T> List<Holder<T>> resolve(ResourceLocation tagId, Map<ResourceLocation, List<Entry>> raw, Registry<T> registry,
                                               Map<ResourceLocation, List<Holder<T>>> done, Set<ResourceLocation> visiting) {
        if (done.containsKey(tagId)) return done.get(tagId);
        if (!visiting.add(tagId)) {
            LOGGER.error("Tag {} of {} includes itself", tagId, registry.key().location());
            return null;
        }
        Set<Holder<T>> out = new LinkedHashSet<>();
        List<Holder<T>> result = new ArrayList<>();
        for (Entry entry : raw.get(tagId)) {
            if (entry.tag()) {
                // A required tag entry that is missing or failed makes this tag fail without a log
                // line of its own. Minecraft logs every missing reference of a tag.
                List<Holder<T>> sub = raw.containsKey(entry.id()) ? resolve(entry.id(), raw, registry, done, visiting) : null;
                if (sub != null) out.addAll(sub);
                else if (entry.required()) {
                    result = null;
                    break;
                }
            } else {
                Optional<? extends Holder<T>> holder = registry.get(entry.id());
                if (holder.isPresent()) out.add(holder.get());
                else if (entry.required()) {
                    // Resolving stops at the first missing required entry, so only that one entry
                    // is logged. Minecraft collects all the missing references of a tag and
                    // reports them together.
                    LOGGER.error("Tag {} of {} names missing entry {}", tagId, registry.key().location(), entry.id());
                    result = null;
                    break;
                }
            }
        }
        if (result != null) result.addAll(out);
        visiting.remove(tagId);
        done.put(tagId, result);
        return result;
    }
}
