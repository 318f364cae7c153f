// Stand-in for Minecraft's GsonHelper: JSON reading helpers.
package net.minecraft.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import java.io.Reader;

public final class GsonHelper {
    private GsonHelper() {
    }

    public static <T> T fromJson(Gson gson, Reader reader, Class<T> type) {
        T value = gson.fromJson(reader, type);
        if (value == null) throw new JsonParseException("JSON data was null or empty");
        return value;
    }
}
