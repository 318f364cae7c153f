// Stand-in for Minecraft's Language: the English (en_us) translations, injected by the start from lang files.
package net.minecraft.locale;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> translations = new ConcurrentHashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    // Adds (or replaces) translations, e.g. the entries of every assets/*/lang/en_us.json.
    public static void inject(Map<String, String> entries) {
        INSTANCE.translations.putAll(entries);
    }

    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }
}
