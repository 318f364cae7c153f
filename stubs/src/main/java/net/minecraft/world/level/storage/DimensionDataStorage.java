// Stand-in for Minecraft's DimensionDataStorage: only what this mod calls.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The saved data of one level: each type is loaded from "<dir>/<id>.json" ({"data": <codec JSON>}) on first
 * use, and save() writes every dirty one back.
 */
public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);
    private final Path dataDir;
    private final Map<String, Loaded<?>> cache = new LinkedHashMap<>();

    private record Loaded<T extends SavedData>(SavedDataType<T> type, T data) {
        void save(Path file) throws IOException {
            JsonObject root = new JsonObject();
            root.add("data", type.codec().encodeStart(JsonOps.INSTANCE, data).getOrThrow());
            Files.createDirectories(file.getParent());
            Files.writeString(file, root.toString(), StandardCharsets.UTF_8);
        }
    }

    public DimensionDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    public Path getDataDir() {
        return dataDir;
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            set(type, data);
        }
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        Loaded<?> loaded = cache.get(type.id());
        if (loaded != null) return (T) loaded.data();
        T data = read(type);
        if (data != null) cache.put(type.id(), new Loaded<>(type, data));
        return data;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type.id(), new Loaded<>(type, data));
    }

    @Nullable
    private <T extends SavedData> T read(SavedDataType<T> type) {
        // Data is kept as JSON text in <id>.json, where Minecraft stores each saved data as
        // compressed NBT in <id>.dat.
        Path file = dataDir.resolve(type.id() + ".json");
        if (!Files.isRegularFile(file)) return null;
        try {
            JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            return type.codec().parse(JsonOps.INSTANCE, root.getAsJsonObject().get("data")).getOrThrow();
        } catch (Exception e) {
            LOGGER.error("Could not load saved data {}", file, e);
            return null;
        }
    }

    /** Writes every dirty data to its file and marks it clean. */
    public void save() {
        for (Loaded<?> loaded : cache.values()) {
            if (!loaded.data().isDirty()) continue;
            try {
                loaded.save(dataDir.resolve(loaded.type().id() + ".json"));
                loaded.data().setDirty(false);
            } catch (IOException e) {
                // An I/O failure is thrown here and stops the loop, while Minecraft logs save
                // errors.
                throw new UncheckedIOException(e);
            }
        }
    }
}
