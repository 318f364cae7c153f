// Stand-in for Minecraft's DataProvider: one generator step that writes files.
package net.minecraft.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

public interface DataProvider {
    Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    CompletableFuture<?> run(CachedOutput output);

    String getName();

    /** Writes pretty JSON with object keys sorted, so a re-run gives identical bytes. */
    static CompletableFuture<?> saveStable(CachedOutput output, JsonElement json, Path path) {
        // The write happens on the calling thread and a finished future comes back; Minecraft's
        // saveStable runs the write on a background executor.
        try {
            output.writeIfNeeded(path, (GSON.toJson(sortKeys(json)) + "\n").getBytes(StandardCharsets.UTF_8));
            return CompletableFuture.completedFuture(null);
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    private static JsonElement sortKeys(JsonElement json) {
        if (json.isJsonObject()) {
            // Keys are sorted purely alphabetically here; Minecraft's saveStable puts a few fixed
            // keys such as "type" first and sorts only the rest.
            Map<String, JsonElement> sorted = new TreeMap<>(json.getAsJsonObject().asMap());
            JsonObject result = new JsonObject();
            sorted.forEach((key, value) -> result.add(key, sortKeys(value)));
            return result;
        }
        if (json.isJsonArray()) {
            JsonArray result = new JsonArray();
            json.getAsJsonArray().forEach(element -> result.add(sortKeys(element)));
            return result;
        }
        return json;
    }
}
